package com.vivo.speechsdk.common.utils;

import android.util.Log;

/**
 * The SDK's own log: messages at or above the level set by setLogValue go to android.util.Log
 * under the "SpeechSdk-" prefix. Private (content) logging follows DEBUG and ISROOT.
 */
public class LogUtil {

    private static final String PREFIX = "SpeechSdk-";

    public static boolean DEBUG = Log.isLoggable("SpeechSdk", Log.DEBUG);
    public static boolean ISROOT = false;

    private static volatile int sLogValue = Log.INFO;

    public static void setLogValue(int value) {
        sLogValue = value;
    }

    public static boolean isPrivateLog() {
        return DEBUG && ISROOT;
    }

    private static boolean on(int level) {
        return level >= sLogValue;
    }

    public static void v(String tag, String msg) {
        if (on(Log.VERBOSE)) Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (on(Log.DEBUG)) Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on(Log.INFO)) Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (on(Log.WARN)) Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (on(Log.WARN)) Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (on(Log.ERROR)) Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (on(Log.ERROR)) Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
