/*
 * Thin wrappers over VLog that drop every message while the shared debuggable switch is off. The
 * untagged variants prefix the message with the calling class and method, found through the stack
 * trace, while the tagged variants log under a prefixed tag instead. The switch starts on, and
 * init can change it at any time.
 */
package com.torviria.util;

import vivo.util.VLog;

public class LogUtils {
    private static final String TAG = "TorviRiaDebug";
    /**
     * Starts true, so messages logged before init is called are emitted.
     */
    private static boolean debuggable = true;

    /**
     * Overwrites the shared switch, which every later call of any variant checks.
     */
    public static void init(boolean debuggable) {
        LogUtils.debuggable = debuggable;
    }

    // stack index 3 is the caller of the logging method
    public static void i(String msg) {
        if (debuggable) {
            // Index 3 holds only when application code calls this method directly; calling it from
            // another logging helper reports that helper as the caller.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.i(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debuggable) {
            // Tagged variants skip the caller lookup and share the "TorviRiaDebug/" prefix for
            // filtering.
            VLog.i("TorviRiaDebug/" + tag, msg);
        }
    }

    public static void d(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.d(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debuggable) {
            VLog.d("TorviRiaDebug/" + tag, msg);
        }
    }

    public static void e(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.e(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debuggable) {
            VLog.e("TorviRiaDebug/" + tag, msg);
        }
    }

    /**
     * Passes the exception through so VLog can log its stack trace along with the message.
     */
    public static void e(String tag, String msg, Exception ex) {
        if (debuggable) {
            VLog.e("TorviRiaDebug/" + tag, msg, ex);
        }
    }

    public static void v(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.v(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void w(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.w(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debuggable) {
            VLog.w("TorviRiaDebug/" + tag, msg);
        }
    }
}
