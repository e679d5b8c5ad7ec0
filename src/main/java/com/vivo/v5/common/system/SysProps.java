package com.vivo.v5.common.system;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties; any failure gives the default.
 */
public final class SysProps {
    private static Method getMethod;

    private SysProps() {
    }

    public static String get(String key, String def) {
        try {
            if (getMethod == null) {
                getMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            String value = (String) getMethod.invoke(null, key, def);
            return value == null ? def : value;
        } catch (Throwable e) {
            return def;
        }
    }
}
