package com.vivo.hiboard.share.image;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * ROM facts read from system properties.
 */
public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    /**
     * The ROM's icon theme can redraw icons with a border (theme version 4 or later).
     */
    public static boolean isThemeCompatible(Context context) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, "ro.vivo.theme.version", "0");
            return Float.parseFloat(value) >= 4f;
        } catch (Throwable e) {
            return false;
        }
    }
}
