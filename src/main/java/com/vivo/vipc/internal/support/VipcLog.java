package com.vivo.vipc.internal.support;

import android.util.Log;

/**
 * Log of the vipc library, under the tag prefix "vipc-". Verbose lines only when verboseEnabled.
 */
public final class VipcLog {
    private static final String PREFIX = "vipc-";
    public static volatile boolean verboseEnabled = Log.isLoggable("vipc", Log.VERBOSE);

    private VipcLog() {
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void errorWithCause(String tag, String msg, Throwable cause) {
        Log.e(PREFIX + tag, String.valueOf(msg), cause);
    }
}
