/*
 * Reads keyboard and other inset state from a view's root window insets, and hides the soft
 * keyboard through the window insets controller, all with AndroidX compat classes.
 */
package com.vivo.agent.util;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class WindowInsetsUtils {

    public static boolean isImeVisible(View view) {
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(view);
        // Root insets are null while the view is not attached, so the keyboard then counts as
        // hidden.
        if (rootWindowInsets == null) {
            LogUtils2.error("WindowInsetsUtils", "getRootWindowInsets == null");
            return false;
        }
        return rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /**
     * typeMask may OR several types, e.g. ime() | navigationBars(); the result is the larger
     * bottom inset of those types, or 0 while the view is detached.
     */
    public static int getInsetsBottom(View view, int typeMask) {
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(view);
        if (rootWindowInsets == null) {
            LogUtils2.error("WindowInsetsUtils", "getRootWindowInsets == null");
            return 0;
        }
        return rootWindowInsets.getInsets(typeMask).bottom;
    }

    public static void hideIme(View view) {
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(view);
        // With no controller available the call does nothing.
        if (controller != null) {
            controller.hide(WindowInsetsCompat.Type.ime());
        }
    }
}
