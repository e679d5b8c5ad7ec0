package com.vivo.aisdk.net.utils;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {

    /** android.os.SystemProperties.get(key, def), or def when it can't be read. */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
