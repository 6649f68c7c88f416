/*
 * Shows the library from an app's side. The example activity hosts a fragment built by its
 * builder, the fragment's items arrive through its subject, and a dialog built by its builder
 * shows itself in the current activity.
 */
package com.drarerex.frame.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.drarerex.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * How an app uses the library: an activity shows a fragment and a dialog built by their builders.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    @Test
    public void activityShowsFragmentAndDialog() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ExampleFragment fragment = new ExampleFragment.Builder().build();
        activity.addFragment(R.id.example_container, fragment, false, activity.getSupportFragmentManager());
        // The add is a queued transaction, so the looper must run it before the fragment's views
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(R.id.example_content);
        // Loading is visible and content hidden because onViewCreated already started a load that
        // has no list yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.state_loading).getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // The subject delivers on the calling thread, so content is visible without idling.
        fragment.items.onNext(Collections.singletonList("item"));
        assertEquals(View.VISIBLE, content.getVisibility());

        // show() is given no activity and finds the resumed one itself; idling then runs the
        // dialog's transaction.
        ExampleDialog dialog = new ExampleDialog.Builder().show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.requireDialog().isShowing());
        // The dialog's multi-state layout starts on content, with nothing loaded.
        assertEquals(View.VISIBLE, dialog.requireDialog().findViewById(R.id.example_dialog_content).getVisibility());
    }
}
