/*
 * Process-wide logging helper for the local ASR code: it prefixes every tag with a shared string
 * and drops messages below a shared minimum level, both static and set through LocalAsrContext's
 * Builder.
 */
package com.vivo.aisdk.speech.local.asr;

import android.util.Log;

public class LocalAsrLog {
    public static final String LOG_CTRL_PROP = "persist.sys.log.ctrl";

    /**
     * Prefix prepended to each caller tag; setTag replaces it with one that embeds the package
     * name.
     */
    private static String tagPrefix = "_V_AISDK_LocalAsr-";//Log打印标签

    private static int level = Log.INFO;//Log打印等级

    public static void setTag(String pkgTag) {
        tagPrefix = "_V_AISDK_LocalAsr-" + pkgTag + "-";
    }

    /**
     * Accepts only the Android levels VERBOSE (2) through ASSERT (7); anything else resets to
     * INFO, so setLevel(1) yields 4.
     */
    public static void setLevel(int logLevel) {
        level = (logLevel < Log.VERBOSE || logLevel > Log.ASSERT) ? Log.INFO : logLevel;
    }

    /**
     * The parameter is the message's level and shadows the static field; with the field at DEBUG
     * (3), for example, INFO (4) passes and VERBOSE (2) is dropped.
     */
    private static boolean isLoggable(int level) {
        return level >= LocalAsrLog.level;
    }

    public static boolean isVerbose() {
        return level == Log.VERBOSE;
    }

    public static void logVerbose(String tag, String message) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tagPrefix + tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tagPrefix + tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (isLoggable(Log.INFO)) {
            Log.i(tagPrefix + tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (isLoggable(Log.WARN)) {
            Log.w(tagPrefix + tag, message);
        }
    }

    public static void logWarn(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.WARN)) {
            Log.w(tagPrefix + tag, message, throwable);
        }
    }

    public static void logError(String tag, String message) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tagPrefix + tag, message);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tagPrefix + tag, message, throwable);
        }
    }
}
