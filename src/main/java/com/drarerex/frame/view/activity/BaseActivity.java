/*
 * A FragmentActivity base that puts fragments into containers by add or replace, pops the back
 * stack and then notifies the fragments left below, and offers back presses to the visible library
 * fragments before the platform handles them. Its static helpers save and restore state variables
 * by list position, so the same holders must be passed in the same order on both sides.
 */
package com.drarerex.frame.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.helper.FragmentHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Base activity of the library's fragments: it runs their transactions and offers them the back
 * press first.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Prefix of the bundle keys; the holder at index 2 is saved under frame_variable_2.
     */
    private static final String VARIABLE_KEY = "frame_variable_";

    /**
     * Saves each holder's value under a key made from its index.
     */
    public static void saveVariables(Bundle bundle, List<VariableHolder> holders) {
        for (int i = 0; i < holders.size(); i++) {
            // Each value must be Serializable or null, or the cast throws ClassCastException; a
            // holder that moves to another index reads another holder's value on restore.
            bundle.putSerializable(VARIABLE_KEY + i, (Serializable) holders.get(i).getValue());
        }
    }

    /**
     * Hands each value that the bundle holds to the setter of the holder with the same index.
     */
    @SuppressWarnings("deprecation")
    public static void restoreVariables(Bundle bundle, List<VariableHolder> holders) {
        for (int i = 0; i < holders.size(); i++) {
            String key = VARIABLE_KEY + i;
            // A key missing from the bundle leaves that setter uncalled, while a key present with
            // a null value calls the setter with null.
            if (bundle.containsKey(key)) {
                holders.get(i).getSetter().setValue(bundle.get(key));
            }
        }
    }

    public boolean addFragment(@IdRes int containerViewId, Fragment fragment, boolean addToBackStack,
                               FragmentManager fragmentManager) {
        // The manager is passed in, so this serves the activity's own manager and a fragment's
        // child manager alike.
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(containerViewId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // A plain commit throws IllegalStateException once the state has been saved, unlike the
        // default of replaceFragment.
        transaction.commit();
        // Always true; a failing commit throws instead.
        return true;
    }

    /**
     * Adds with a back stack entry.
     */
    public boolean addFragmentWithManager(@IdRes int containerViewId, Fragment fragment,
                                          FragmentManager fragmentManager) {
        return addFragment(containerViewId, fragment, true, fragmentManager);
    }

    /**
     * Replaces the container's content.
     */
    public void showFragment(@IdRes int containerViewId, Fragment fragment, boolean addToStack,
                             FragmentManager fragmentManager, boolean disallowStateLoss) {
        // replace removes every fragment currently in the container before adding this one.
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerViewId, fragment);
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        if (disallowStateLoss) {
            // commit throws IllegalStateException after the state is saved; the other branch
            // accepts losing the change if the activity is recreated.
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    public void replaceFragment(@IdRes int containerViewId, Fragment fragment, boolean addToBackStack,
                                FragmentManager fragmentManager) {
        // Passes false for disallowStateLoss, so this commit allows state loss.
        showFragment(containerViewId, fragment, addToBackStack, fragmentManager, false);
    }

    /**
     * Pops the back stack at once, then tells each remaining fragment that it is shown again.
     */
    public void popFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Immediate, so the fragment list read next already reflects the pop; on an empty stack
        // nothing is popped and the fragments are still notified.
        fragmentManager.popBackStackImmediate();
        // Only the activity manager's direct fragments are told; their children hear of it only
        // when a fragment forwards it through FragmentHelper.
        FragmentHelper.dispatchResumeOnReturn(fragmentManager.getFragments());
    }

    /**
     * Offers the press to the visible fragments first; when none consumes it, the back stack is
     * popped, or else the activity finishes.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!FragmentHelper.dispatchBackPressed(getSupportFragmentManager().getFragments())) {
            super.onBackPressed();
        }
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }
}
