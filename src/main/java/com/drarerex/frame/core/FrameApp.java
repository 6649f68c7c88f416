/*
 * Keeps the running application in a static field from onCreate on, registers an ActivityProvider
 * for activity lifecycle callbacks and builds the DialogManager on that provider, so static
 * helpers such as ResourceHelper and any dialog call reach both through getInstance.
 */
package com.drarerex.frame.core;

import android.app.Application;

import com.drarerex.frame.provider.manager.ActivityProvider;
import com.drarerex.frame.provider.manager.DialogManager;

/**
 * The application of an app that uses this library: name it (or a subclass) in the app's manifest.
 * It keeps the foreground activity and the app-wide {@link DialogManager}.
 */
public class FrameApp extends Application {
    private static FrameApp instance;
    private ActivityProvider activityProvider;
    private DialogManager dialogManager;

    /**
     * @return the running application; null before its onCreate
     */
    public static FrameApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that anything reached from the following lines, or from ResourceHelper
        // afterwards, finds the instance.
        instance = this;
        activityProvider = new ActivityProvider();
        registerActivityLifecycleCallbacks(activityProvider);
        // The manager shares this provider, so it always sees the activity that the provider last
        // recorded.
        dialogManager = new DialogManager(activityProvider);
    }

    public ActivityProvider getActivityProvider() {
        return activityProvider;
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }
}
