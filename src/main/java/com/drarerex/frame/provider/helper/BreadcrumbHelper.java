/*
 * Appends tagged messages to a bounded in-memory trail and also writes each one to the info log;
 * DialogManager.onSnackbarAction reads the whole trail into a support message.
 */
package com.drarerex.frame.provider.helper;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Keeps the last breadcrumbs in memory, so that a support request can tell what happened before it.
 */
public final class BreadcrumbHelper {
    /**
     * Once the trail holds 20 entries, each new one drops the oldest.
     */
    private static final int MAX_BREADCRUMBS = 20;
    private static final Deque<String> trail = new ArrayDeque<>();

    private BreadcrumbHelper() {
    }

    public static void leaveBreadcrumb(String tag, String message, Map<String, String> data) {
        // The map is appended in its toString form, for example {activity=MainActivity} as
        // DialogManager.getBreadcrumbData builds it.
        add(tag, message + " " + data);
    }

    public static void leaveBreadcrumb(String tag, String message, Throwable error) {
        add(tag, message + " " + error);
    }

    /**
     * @return the kept breadcrumbs, oldest first, one a line
     */
    public static synchronized String getTrail() {
        return TextUtils.join("\n", trail);
    }

    /**
     * Synchronized on the class together with getTrail, so the size check, removal and append
     * happen as one step across threads.
     */
    private static synchronized void add(String tag, String breadcrumb) {
        // An equality test suffices because this is the only writer, and it removes one entry
        // before every append once the limit is reached.
        if (trail.size() == MAX_BREADCRUMBS) {
            trail.removeFirst();
        }
        trail.addLast(tag + ": " + breadcrumb);
        Logger.info(tag, breadcrumb);
    }
}
