/*
 * Robolectric tests of BaseFragment through the example fragment, hosted in the example activity's
 * container. Each test starts from a fragment that the builder made with its flags and that was
 * added without a back stack entry. The helpers run queued looper work, read view visibility and
 * pull the text from a started chooser. The tests cover the presenter's lifetime, state switching,
 * messages, child and parent navigation, forwarding to children, recreation, refresh and
 * main-thread work. Probe children record which callbacks reach them; FrameAppTest reuses them.
 */
package com.drarerex.frame.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarerex.frame.R;
import com.drarerex.frame.example.ExampleActivity;
import com.drarerex.frame.example.ExampleFragment;
import com.drarerex.frame.example.ExamplePresenter;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    private FragmentManager manager;
    private ExampleFragment fragment;

    /**
     * Records the callbacks that its parent forwards.
     */
    public static class Probe extends ExampleFragment {
        /**
         * Each callback appends one entry, in the order received, so tests can check both which
         * callbacks arrived and their sequence.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * When true, the probe consumes back presses without asking its base class.
         */
        public boolean consumeBack;

        @Override
        public void onResumeOnReturn() {
            super.onResumeOnReturn();
            calls.add("return");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            calls.add("result " + requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            calls.add("permissions " + requestCode);
        }

        @Override
        public synchronized boolean onBackPressed() {
            calls.add("back");
            // The || short-circuits, so super.onBackPressed runs only when the probe does not
            // consume the press, yet "back" is recorded either way.
            return consumeBack || super.onBackPressed();
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        manager = activity.getSupportFragmentManager();
        // Each flag is set to a value other than its default, so the builder and recreation tests
        // can tell the flags were applied.
        fragment = new ExampleFragment.Builder().setCacheable(false).setContainerId(R.id.example_container)
                .setRetainState(true).build();
        // This add leaves the back stack empty; navigatesChildrenParentAndActivity relies on that
        // when it expects exactly one entry after a later add.
        activity.addFragment(R.id.example_container, fragment, false, manager);
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including committed fragment transactions and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        // Looks the view up on each call, so results follow the current view after the view is
        // recreated.
        return fragment.requireView().findViewById(id).getVisibility();
    }

    /**
     * Consumes the next started activity, checks that it is a chooser, and returns the text of the
     * intent it wraps.
     */
    private String sentText() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private Probe addChild() {
        Probe child = new Probe();
        // The child goes into example_child, which is inside the fragment's own layout, so it
        // becomes a child fragment.
        assertTrue(fragment.addFragment(R.id.example_child, child));
        idle();
        return child;
    }

    @Test
    public void builderSetsArgumentsAndFlagsOrGivesNull() {
        // The builder stores the container id in the fragment's arguments under "containerViewId"
        // as well as setting the field.
        assertTrue(fragment.requireArguments().containsKey("containerViewId"));
        assertFalse(fragment.isCacheable());
        assertEquals(R.id.example_container, fragment.containerId);
        assertTrue(fragment.isStateRetained());

        // A builder for the abstract BaseFragment cannot create an instance. build then returns
        // null and records the failure in the breadcrumb trail instead of throwing.
        @SuppressWarnings({"rawtypes", "unchecked"})
        BaseFragment.CoreBuilder abstractBuilder = new BaseFragment.CoreBuilder() {
            @Override
            protected Class getFragmentClass() {
                return BaseFragment.class;
            }
        };
        assertNull(abstractBuilder.build());
        assertTrue(BreadcrumbHelper.getTrail().contains("Builder InstantiationException error"));
    }

    @Test
    public void presenterLivesWithTheViewAndComesBackFromTheBackStack() {
        ExamplePresenter first = fragment.presenter;
        // One disposable is held: the first load's subscription, still waiting for a list.
        assertEquals(1, fragment.disposables.size());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, fragment.requireView().getImportantForAccessibility());

        // Replacing with a back stack entry destroys the fragment's view but keeps the fragment,
        // so the view-bound presenter and its disposables are dropped.
        activity.replaceFragment(R.id.example_container, new ExampleFragment(), true, manager);
        idle();
        assertNull(fragment.presenter);
        assertEquals(0, fragment.disposables.size());
        // The detached presenter fails on load, because it no longer has a view to show loading
        // on.
        assertThrows(NullPointerException.class, first::load);

        // Popping rebuilds the view, which makes a new presenter; that presenter's load shows
        // loading and then content once a list arrives.
        manager.popBackStackImmediate();
        assertNotSame(first, fragment.presenter);
        assertEquals(View.VISIBLE, visibility(R.id.state_loading));
        fragment.items.onNext(Collections.singletonList("item"));
        assertEquals(View.VISIBLE, visibility(R.id.example_content));
    }

    @Test
    public void multiStateLayoutShowsEachStateAndItsActions() {
        fragment.showError("Broken");
        assertEquals(View.VISIBLE, visibility(R.id.state_error));
        assertEquals(View.GONE, visibility(R.id.example_content));
        // The default error leaves the last message in place, so "Broken" is still shown.
        fragment.showDefaultError();
        assertEquals("Broken", ((TextView) fragment.requireView().findViewById(R.id.state_error_text)).getText());

        fragment.showEmptyState();
        assertEquals(View.VISIBLE, visibility(R.id.state_no_data));
        assertEquals(View.GONE, visibility(R.id.state_error));
        fragment.showContent();
        assertEquals(View.VISIBLE, visibility(R.id.example_content));
        assertEquals(View.GONE, visibility(R.id.state_no_data));
        fragment.showLoading();
        // resetState goes back to content from loading.
        fragment.resetState();
        assertEquals(View.VISIBLE, visibility(R.id.example_content));
        assertEquals(View.GONE, visibility(R.id.state_loading));

        // Retry calls onRetry, which loads again and so shows loading; the error-support view is
        // also checked to be visible at this point.
        fragment.requireView().findViewById(R.id.state_retry).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.state_loading));
        assertEquals(View.VISIBLE, visibility(R.id.state_error_support));
        // The no-data support action sends its text through a chooser, which sentText reads.
        fragment.requireView().findViewById(R.id.state_no_data_support).performClick();
        assertNotNull(sentText());
    }

    @Test
    public void messagesReachTheScreen() {
        fragment.showToastRes(R.string.dialog_title);
        // The toast shows the resource's text, here "Notice" for dialog_title.
        assertEquals("Notice", ShadowToast.getTextOfLatestToast());

        fragment.showSnackbarRes(R.string.example_question);
        idle();
        assertEquals("Keep the example?",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar action shares its message, followed by a newline and more text.
        assertTrue(sentText().startsWith("Keep the example?\n"));

        // In a fragment, showMessageRes shows an AlertDialog; the dialog class shows a snackbar
        // instead.
        fragment.showMessageRes(R.string.example_question);
        assertEquals("Keep the example?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        final List<Integer> answers = new ArrayList<>();
        fragment.showAlertDialog(R.string.dialog_title, R.string.example_question, new OnAsyncSetter<Integer>() {
            @Override
            public void setValue(Integer value) {
                answers.add(value);
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer arrives only after idling, which shows the callback is queued on the main
        // looper rather than called during the click.
        idle();
        // The callback receives the clicked button's constant, here
        // DialogInterface.BUTTON_POSITIVE.
        assertEquals(Collections.singletonList(DialogInterface.BUTTON_POSITIVE), answers);
    }

    @Test
    public void navigatesChildrenParentAndActivity() {
        Probe child = addChild();
        assertSame(fragment, child.getParentFragment());
        ExampleFragment shown = new ExampleFragment();
        // showFragment puts the new child in place of the one already in example_child.
        fragment.showFragment(R.id.example_child, shown);
        idle();
        assertFalse(child.isAdded());
        assertTrue(fragment.removeChildFragment(shown));
        // Removing a fragment that is not a child returns false and changes nothing.
        assertFalse(fragment.removeChildFragment(fragment));
        idle();
        assertFalse(shown.isAdded());

        Probe returning = addChild();
        ExampleFragment sibling = new ExampleFragment();
        // With -1, the sibling goes into the activity's manager with one back stack entry, the
        // only one, since the first add made none.
        assertTrue(fragment.addFragmentToParent(-1, sibling));
        idle();
        assertSame(manager, sibling.getParentFragmentManager());
        assertEquals(1, manager.getBackStackEntryCount());
        sibling.popActivityFragment();
        assertFalse(sibling.isAdded());
        // Popping the sibling makes the parent's children receive onResumeOnReturn once.
        assertEquals(Collections.singletonList("return"), returning.calls);

        ExampleFragment replacement = new ExampleFragment();
        // The replacement takes the activity container with no back stack entry, so the old
        // fragment is removed.
        fragment.replaceFragmentInParent(-1, replacement);
        idle();
        assertSame(replacement, manager.findFragmentById(R.id.example_container));
        assertFalse(fragment.isAdded());
        replacement.popFragment();
        idle();
        // Popping the replacement leaves the activity with no fragments.
        assertTrue(manager.getFragments().isEmpty());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        fragment.startActivityFromParent(intent);
        // While detached, startActivityFromParent starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.addFragment(R.id.example_container, fragment, false, manager);
        idle();
        fragment.startActivityFromParent(intent);
        // Once re-added, the same intent object is passed to the activity.
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forwardsToChildren() {
        Probe child = addChild();
        // Results and permission results reach the child with their request codes unchanged.
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        fragment.onRequestPermissionsResult(4, new String[0], new int[0]);
        assertEquals(2, child.calls.size());
        assertEquals("result 3", child.calls.get(0));
        assertEquals("permissions 4", child.calls.get(1));

        child.consumeBack = true;
        // The parent reports a back press as consumed exactly when its child consumes it.
        assertTrue(fragment.onBackPressed());
        child.consumeBack = false;
        assertFalse(fragment.onBackPressed());

        assertTrue(child.isActuallyVisible());
        fragment.setMenuVisibility(false);
        // Hiding the parent's menu makes the child count as not actually visible.
        assertFalse(child.isActuallyVisible());
        assertFalse(fragment.onBackPressed());
        // Four calls: result, permissions and two backs. The back press while hidden was not
        // offered to the child.
        assertEquals(4, child.calls.size());
        fragment.setMenuVisibility(true);
        assertTrue(child.isActuallyVisible());
    }

    @Test
    public void stateSurvivesRecreation() {
        // Recreation restores a new instance whose builder flags come back from saved state and
        // arguments.
        controller.recreate();
        idle();
        ExampleFragment restored = (ExampleFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.example_container);
        assertNotSame(fragment, restored);
        assertFalse(restored.isCacheable());
        assertEquals(R.id.example_container, restored.containerId);
        assertTrue(restored.isStateRetained());
    }

    @Test
    public void refreshColoursTheSpinnerAndStopsIt() throws Exception {
        SwipeRefreshLayout refresh = fragment.requireView().findViewById(R.id.example_refresh);
        // The spinner drawable is a private field of SwipeRefreshLayout, so reflection reads it to
        // check the first colour.
        Field progress = SwipeRefreshLayout.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        assertEquals(ResourceHelper.getColor(R.color.swipe_refresh),
                ((CircularProgressDrawable) progress.get(refresh)).getColorSchemeColors()[0]);
        refresh.setRefreshing(true);
        fragment.onRefresh();
        // onRefresh stops the spinner and, through the new load, shows loading.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, visibility(R.id.state_loading));
    }

    @Test
    public void mainThreadBackPressAndRemoveSelf() {
        final List<String> ran = new ArrayList<>();
        fragment.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ran.add("ran");
            }
        });
        // Called on the main thread, the runnable runs at once, not when the looper is idled.
        assertEquals(1, ran.size());

        ExampleFragment top = new ExampleFragment();
        fragment.addFragmentToParent(-1, top);
        idle();
        top.presenter.removeSelfDelayed();
        // A plain idle does not remove it; the removal waits for looper time to pass.
        idle();
        assertTrue(top.isAdded());
        // Advancing the looper clock by 500 ms runs the delayed removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(top.isAdded());
        assertFalse(activity.isFinishing());

        fragment.activityBackPress();
        // With the back stack empty, the activity back press finishes the activity.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Both calls are made after the activity is destroyed, and one passes a null runnable; the
        // test passes only if neither throws.
        fragment.runOnMainThread(null);
        fragment.activityBackPress();
    }
}
