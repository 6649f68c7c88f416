/*
 * Switches whether a fragment's whole view tree is reported to accessibility services.
 */
package com.drarerex.frame.provider.helper;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class AccessibilityHelper {
    private AccessibilityHelper() {
    }

    /**
     * Makes the fragment's view important for accessibility, or hides it with its descendants.
     * Does nothing while the fragment has no view.
     */
    public static void setAccessibilityEnabled(Fragment fragment, boolean enabled) {
        View view = fragment.getView();
        if (view != null) {
            // NO_HIDE_DESCENDANTS rather than NO, so the children are hidden along with the root;
            // YES marks only the root as important again.
            view.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }
}
