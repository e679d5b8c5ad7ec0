package com.vivo.agent.base.util;

import android.os.Build;

import vivo.util.VLog;

public class LogUtils {
    public static final String KEY_VIVO_LOG_CTRL = "persist.sys.log.ctrl";
    /**
     * Read once at class load; only setDebug changes it afterwards. Gates d() and r().
     */
    public static boolean DEBUG = "yes".equals(ReflectionUnit.getSystemProperty(KEY_VIVO_LOG_CTRL, "no")) || "eng".equals(Build.TYPE);
    /**
     * A missing property yields "unknow", so ISROOT is then false.
     */
    public static boolean ISROOT = "1".equals(ReflectionUnit.getSystemProperty("persist.sys.is_root", "unknow"));
    public static String LOGTAG = "VAA-";

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static boolean isRoot() {
        return ISROOT;
    }

    /**
     * v, i, w and e always log; only d and r depend on the flags.
     */
    public static final void v(String tag, String msg) {
        VLog.v(LOGTAG + tag, msg);
    }

    public static final void e(String tag, String msg) {
        VLog.e(LOGTAG + tag, msg);
    }

    public static final void d(String tag, String msg) {
        if (DEBUG) {
            VLog.d(LOGTAG + tag, msg);
        }
    }

    public static final void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            VLog.d(LOGTAG + tag, msg, tr);
        }
    }

    public static final void e(String tag, String msg, Throwable tr) {
        VLog.e(LOGTAG + tag, msg, tr);
    }

    public static final void w(String tag, String msg) {
        VLog.w(LOGTAG + tag, msg);
    }

    public static final void w(String tag, String msg, Throwable tr) {
        VLog.w(LOGTAG + tag, msg, tr);
    }

    public static final void i(String tag, String msg) {
        VLog.i(LOGTAG + tag, msg);
    }

    public static final void i(String tag, String msg, Throwable tr) {
        VLog.i(LOGTAG + tag, msg, tr);
    }

    /**
     * Needs both ISROOT and DEBUG, and then logs at debug level.
     */
    public static final void r(String tag, String msg) {
        if (ISROOT && DEBUG) {
            VLog.d(LOGTAG + tag, msg);
        }
    }
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        i(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void log(String msg) {
        d("", msg);
    }
}
