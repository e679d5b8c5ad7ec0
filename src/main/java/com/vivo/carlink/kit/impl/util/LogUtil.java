package com.vivo.carlink.kit.impl.util;

import android.util.Log;

/**
 * Log calls of the car link kit, under the "CarLinkKit." tag prefix.
 */
public final class LogUtil {
    private static final String PREFIX = "CarLinkKit.";

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(msg), throwable);
    }
}
