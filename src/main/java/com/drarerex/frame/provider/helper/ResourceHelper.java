/*
 * Resolves colour, boolean and string resources against the application context that FrameApp
 * holds, so callers need no Context of their own.
 */
package com.drarerex.frame.provider.helper;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.drarerex.frame.core.FrameApp;

/**
 * Reads the application's resources; needs {@link FrameApp} to be created.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    @ColorInt
    public static int getColor(@ColorRes int colorRes) {
        // The application's theme applies here, not an activity's.
        return ContextCompat.getColor(FrameApp.getInstance(), colorRes);
    }

    public static boolean getBoolean(@BoolRes int boolRes) {
        // Before FrameApp.onCreate, getInstance returns null, and each of these calls throws
        // NullPointerException.
        return FrameApp.getInstance().getResources().getBoolean(boolRes);
    }

    public static String getString(@StringRes int stringRes) {
        return FrameApp.getInstance().getString(stringRes);
    }
}
