package com.vivo.agent.base.util;

import android.app.ActivityManager;

/**
 * Hidden ActivityManager calls, reached by reflection.
 */
public class ActivityManagerUtils {

    public static int getCurrentUserId() {
        return ReflectionUnit.getCurrentUserId();
    }

    public static void forceStopPackage(ActivityManager am, String packageName) {
        ReflectionUnit.invokeMethod(am, "forceStopPackage", new Class[]{String.class}, packageName);
    }
}
