/*
 * Forwards to android.util.Log at the verbose, debug, info, warn and error levels, so every log
 * line of the library passes through this class.
 */
package com.drarerex.frame.provider.helper;

import android.util.Log;

/**
 * The library's log, by level.
 */
public final class Logger {
    private Logger() {
    }

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Only the error level takes a throwable, and Log.e appends its stack trace.
     */
    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
