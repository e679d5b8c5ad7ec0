package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Process helpers of the vcode SDK.
 */
public final class ProcessUtil {
    private ProcessUtil() {
    }

    public static String myProcessName() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Method m = at.getMethod("currentProcessName");
            return (String) m.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Stops a package through the hidden ActivityManager call; false when not allowed. */
    public static boolean forceStopPackage(Context context, String pkgName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Method m = ActivityManager.class.getMethod("forceStopPackage", String.class);
            m.invoke(am, pkgName);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
