/*
 * Reads Android system properties through the hidden SystemProperties class, which is loaded once
 * when this class initialises. Each getter looks up its method on every call and turns any
 * failure, including a missing class, into its fallback: null for the one-argument get, and the
 * caller's default otherwise.
 */
package com.vivo.agent.base.util;

import java.lang.reflect.Method;

public class SystemPropertyUtil {
    /**
     * Null if the class cannot be loaded; getMethod on null then throws inside each try, so the
     * getters return their fallback.
     */
    private static final Class<?> systemPropertiesClass = loadSystemPropertiesClass();

    public static String getProperty(String key) {
        try {
            Method method = systemPropertiesClass.getMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
            return (boolean) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    public static int getIntProperty(String key, int defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            return (int) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static Class<?> loadSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
