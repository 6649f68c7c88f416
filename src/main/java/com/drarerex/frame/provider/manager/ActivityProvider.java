/*
 * Registered as lifecycle callbacks on the application, it records an activity when it resumes and
 * clears the record when that same activity pauses, so DialogManager can ask for the foreground
 * activity at any moment. Only FragmentActivity instances are recorded; the other callbacks do
 * nothing.
 */
package com.drarerex.frame.provider.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Follows the activities' lifecycles to know which activity is in the foreground.
 */
public class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    /**
     * A strong reference that is cleared on pause, so an activity stays held here only while it is
     * resumed.
     */
    @Nullable
    private FragmentActivity currentActivity;

    /**
     * @return the resumed {@link FragmentActivity}, or null when none is resumed
     */
    @Nullable
    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resumed activity that is not a FragmentActivity leaves the field as it was.
        if (activity instanceof FragmentActivity) {
            currentActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared by identity, so a pause of any other activity leaves the current one recorded.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the resumed activity is tracked.
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the resumed activity is tracked.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the resumed activity is tracked.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing is kept across recreation.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on pause already.
    }
}
