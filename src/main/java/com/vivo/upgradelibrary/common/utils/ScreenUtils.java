package com.vivo.upgradelibrary.common.utils;

import android.os.Build;

/**
 * Android version switches for the dialog and the notification.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static boolean isAndroidOOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsShowWhen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * From Android N the app name shows in the notification header already.
     */
    public static boolean hidesContentTitle() {
        return false;
    }

    public static boolean allowBackCancel() {
        return true;
    }
}
