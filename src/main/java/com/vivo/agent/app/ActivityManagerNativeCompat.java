/*
 * Looks up ActivityManagerNative once, when the class initialises, and calls its static getDefault
 * by reflection to get the system activity manager object.
 */
package com.vivo.agent.app;

import com.vivo.agent.util.LogUtils2;

public class ActivityManagerNativeCompat {

    private static Class<?> activityManagerNativeClass = loadActivityManagerNativeClass();

    private static Class<?> loadActivityManagerNativeClass() {
        try {
            return Class.forName("android.app.ActivityManagerNative");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object getActivityManager() {
        Object r = null;
        try {
            // If the class lookup failed the field is null and this call throws; the catch logs
            // that like any reflection failure and null is returned.
            r = activityManagerNativeClass.getMethod("getDefault").invoke(null);
        } catch (Exception e) {
            LogUtils2.error("VAA-", "ActivityManagerNativeCompat#getDefault", e);
        }
        return r;
    }

}
