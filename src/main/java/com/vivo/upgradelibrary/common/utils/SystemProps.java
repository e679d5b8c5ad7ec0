package com.vivo.upgradelibrary.common.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties; an unreadable property gives the default.
 */
final class SystemProps {
    private SystemProps() {
    }

    static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            Object value = method.invoke(null, key, def);
            return value == null ? def : value.toString();
        } catch (Throwable e) {
            return def;
        }
    }

    static float getFloat(String key, float def) {
        try {
            return Float.parseFloat(get(key, ""));
        } catch (Exception e) {
            return def;
        }
    }
}
