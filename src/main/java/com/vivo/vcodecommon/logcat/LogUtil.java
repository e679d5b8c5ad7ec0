package com.vivo.vcodecommon.logcat;

import android.util.Log;

import com.vivo.vcodecommon.SystemUtil;

/**
 * Log output of the vcode SDK. Debug and verbose lines are written only when DEBUG is on.
 */
public final class LogUtil {
    /** Debug logging, switched by the system property "persist.vcode.debug". */
    public static boolean DEBUG = "yes".equals(SystemUtil.getSystemProperties("persist.vcode.debug", "no"));
    /** True on a build whose type is not "user". */
    public static final boolean ISROOT = !"user".equals(SystemUtil.getSystemProperties("ro.build.type", "user"));

    private static boolean sPrivateLog = false;

    private LogUtil() {
    }

    public static boolean isRoot() {
        return ISROOT;
    }

    public static boolean isPrivateLog() {
        return sPrivateLog;
    }

    /** Turns debug and private logging on or off together. */
    public static void setLogValue(boolean value) {
        DEBUG = value;
        sPrivateLog = value;
    }

    public static boolean getLocalPushServiceEnable() {
        return "yes".equals(SystemUtil.getSystemProperties("persist.vcode.localpush", "no"));
    }

    public static void v(String tag, String msg) {
        if (DEBUG && LogCtrl.isLogEnabled()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG && LogCtrl.isLogEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG && LogCtrl.isLogEnabled()) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (LogCtrl.isLogEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LogCtrl.isLogEnabled()) {
            Log.i(tag, String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (LogCtrl.isLogEnabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LogCtrl.isLogEnabled()) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
