package com.vivo.springkit.log;

import android.util.Log;

import com.vivo.springkit.utils.SpringSettings;

/**
 * Logs of the spring kit. debug and info are written only while the property
 * persist.debug.springkit.log is true; warnings always.
 */
public final class SpringLog {
    private static final String PREFIX = "SpringKit-";
    private static final boolean DEBUG = SpringSettings.getBoolean("persist.debug.springkit.log", false);

    private SpringLog() {
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(PREFIX + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }
}
