/*
 * Wraps VLog so that debug output depends on the build type and a system property, while warn and
 * error always log. The SystemProperties getter is looked up by reflection once, when the class
 * loads. If that lookup fails, debug logging stays off even on eng builds.
 */
package com.vivo.hiboard.share.image;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

import vivo.util.VLog;

public final class LogUtils {
    private static final boolean isEngBuild = TextUtils.equals(Build.TYPE, "eng");
    private static boolean logEnabled = false;

    private static Method getMethod = null;

    static {
        try {
            Class SystemPropertiesClazz = Class.forName("android.os.SystemProperties");
            getMethod = SystemPropertiesClazz.getDeclaredMethod("get", String.class, String.class);
        } catch (Exception e) {
            VLog.e("Logit", "try to fetch get method fail", e);
        }
    }

    public static void debug(String tag, String msg) {
        if (isLoggable()) {
            VLog.d(tag, msg);
        }
    }

    public static void debugWithThrowable(String tag, String msg, Throwable throwable) {
        if (isLoggable()) {
            VLog.d(tag, msg, throwable);
        }
    }

    /**
     * Re-reads persist.sys.log.ctrl on every call, defaulting to no. Debug logging is on for eng
     * builds or when the property is exactly yes, and the property result is also stored in
     * logEnabled.
     */
    public static boolean isLoggable() {
        try {
            if (getMethod != null) {
                logEnabled = TextUtils.equals((String) getMethod.invoke(null, "persist.sys.log.ctrl", "no"), "yes");
                if (isEngBuild || logEnabled) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            VLog.e("Logit", "invoke get method fail", e);
        }

        return false;
    }

    public static void warn(String tag, String msg) {
        VLog.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        VLog.e(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        VLog.e(tag, msg, throwable);
    }

}
