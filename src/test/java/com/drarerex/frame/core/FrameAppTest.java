/*
 * Robolectric tests for the application object and for how the example activity handles back
 * presses. The first test drives an activity through setup and pause. It checks that the app's
 * activity provider tracks only the resumed activity, that the dialog manager's breadcrumb data
 * names that activity, and that an alert shown with no resumed activity makes no dialog. The
 * second test stacks two probe fragments in one container and presses back three times: the top
 * fragment consumes the first press, the second press pops it, and the third finishes the
 * activity.
 */
package com.drarerex.frame.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.drarerex.frame.R;
import com.drarerex.frame.example.ExampleActivity;
import com.drarerex.frame.view.fragment.BaseFragmentTest.Probe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FrameAppTest {
    @Test
    public void appFromTheManifestKnowsTheResumedActivity() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        FrameApp app = FrameApp.getInstance();
        // The singleton is the same object Robolectric built from the manifest, so every later
        // lookup goes through the real application instance.
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(controller.get(), app.getActivityProvider().getCurrentActivity());
        assertEquals("ExampleActivity", app.getDialogManager().getBreadcrumbData().get("activity"));

        controller.pause();
        // Once the activity pauses, the provider reports no current activity, so anything that
        // needs an activity has nowhere to show.
        assertNull(app.getActivityProvider().getCurrentActivity());
        app.getDialogManager().showAlert("Nobody sees this");
        // No dialog appears because the alert found no resumed activity to attach to.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void activityOffersBackPressToItsFragmentsBeforePopping() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Probe bottom = new Probe();
        Probe top = new Probe();
        activity.addFragment(R.id.example_container, bottom, false, manager);
        activity.addFragmentWithManager(R.id.example_container, top, manager);
        // Fragment transactions run on the main looper, so it must be idled before the fragments
        // count as added.
        shadowOf(Looper.getMainLooper()).idle();

        top.consumeBack = true;
        activity.onBackPressed();
        assertTrue(top.isAdded());
        // The bottom probe has recorded one callback even though the top probe consumed the press;
        // this count changes if the activity changes the order in which it offers presses to its
        // fragments.
        assertEquals(1, bottom.calls.size());

        top.consumeBack = false;
        activity.onBackPressed();
        // The pop is queued, so the looper runs it before the top fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isAdded());
        assertFalse(activity.isFinishing());
        // With no fragment left to pop, the press falls through and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
