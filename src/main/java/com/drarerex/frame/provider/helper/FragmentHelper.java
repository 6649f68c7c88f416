/*
 * Static helpers that check whether a fragment is attached or visible through its whole parent
 * chain, remove fragments while allowing state loss, and pass a host fragment's activity results,
 * permission results, menu visibility, return notices and back presses on to the fragments of its
 * child manager. Each dispatch reaches only direct children; deeper levels are reached only when a
 * child calls these helpers again. A back press stops at the first visible BaseFragmentView, in
 * the manager's list order, that consumes it.
 */
package com.drarerex.frame.provider.helper;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarerex.frame.provider.enums.CommitState;
import com.drarerex.frame.view.base.BaseFragmentCallback;
import com.drarerex.frame.view.fragment.BaseFragmentView;

import java.util.Collections;
import java.util.List;

/**
 * Fragment checks and transactions, and the forwarding of callbacks from a fragment to its children.
 */
public final class FragmentHelper {
    private FragmentHelper() {
    }

    /**
     * @return true while the fragment is added and not being removed
     */
    public static boolean isValid(Fragment fragment) {
        // isRemoving covers a fragment that is still added while its removal is pending, so a
        // fragment on its way out counts as invalid.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving();
    }

    /**
     * @return true when the fragment is visible and every parent is visible with its menu visible
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        // The fragment's own menu visibility is not checked, only that of its parents.
        if (!fragment.isVisible()) {
            return false;
        }
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            // Menu visibility is what dispatchMenuVisibility sets on children, so a parent hidden
            // that way makes its whole subtree count as not visible, and so skipped for back
            // presses.
            if (!parent.isVisible() || !parent.isMenuVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the fragment if this manager holds it.
     *
     * @return false when the manager does not hold the fragment
     */
    public static boolean removeFragment(FragmentManager manager, Fragment fragment) {
        // Only this manager's list is checked; a fragment held by another manager, a child manager
        // for example, is left in place and false is returned.
        if (!manager.getFragments().contains(fragment)) {
            return false;
        }
        // A queued commit, so the fragment is still in the manager's list right after this
        // returns.
        popFragment(manager, fragment, CommitState.COMMIT_ALLOWING_STATE_LOSS);
        return true;
    }

    public static void popFragment(FragmentManager manager, Fragment fragment, CommitState commitState) {
        FragmentTransaction transaction = manager.beginTransaction().remove(fragment);
        // Any other value, null included, gets the queued commit.
        if (commitState == CommitState.COMMIT_NOW_ALLOWING_STATE_LOSS) {
            // Runs at once, so the fragment is gone when this returns; commitNow must not be
            // called while the manager is already executing transactions.
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("deprecation")
    public static void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Every child gets every result with the same request code, so each child must filter out
        // the codes it does not own.
        for (Fragment child : getChildren(fragment)) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("deprecation")
    public static void dispatchRequestPermissionsResult(Fragment fragment, int requestCode,
                                                        String[] permissions, int[] grantResults) {
        for (Fragment child : getChildren(fragment)) {
            child.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void dispatchResumeOnReturn(Fragment fragment) {
        dispatchResumeOnReturn(getChildren(fragment));
    }

    /**
     * Tells each {@link BaseFragmentCallback} among the fragments that it is shown again.
     */
    public static void dispatchResumeOnReturn(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // Other fragments in the list are skipped.
            if (fragment instanceof BaseFragmentCallback) {
                ((BaseFragmentCallback) fragment).onResumeOnReturn();
            }
        }
    }

    public static void dispatchMenuVisibility(Fragment fragment, boolean menuVisible) {
        for (Fragment child : getChildren(fragment)) {
            // Each direct child takes the parent's value, which isFragmentVisible then reads up
            // the parent chain.
            child.setMenuVisibility(menuVisible);
        }
    }

    /**
     * @return true when a visible child consumed the back press
     */
    public static boolean dispatchBackPressed(Fragment fragment) {
        return dispatchBackPressed(getChildren(fragment));
    }

    /**
     * Offers the back press to each visible {@link BaseFragmentView} until one consumes it.
     */
    public static boolean dispatchBackPressed(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // Visibility is checked before onBackPressed is called, so a hidden fragment is never
            // asked and never consumes the press.
            if (fragment instanceof BaseFragmentView && isFragmentVisible(fragment)
                    && ((BaseFragmentView) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fragment that is not attached has no child manager, and so no children.
     */
    private static List<Fragment> getChildren(Fragment fragment) {
        // The list is read from the child manager at call time.
        return fragment.isAdded() ? fragment.getChildFragmentManager().getFragments() : Collections.<Fragment>emptyList();
    }
}
