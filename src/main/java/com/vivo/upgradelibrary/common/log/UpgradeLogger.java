package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/**
 * Log facade of the upgrade library; every line goes to logcat under the "VivoUpgrade." prefix.
 */
public final class UpgradeLogger {
    private static final String PREFIX = "VivoUpgrade.";

    private UpgradeLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(msg), throwable);
    }
}
