package com.vivo.upgradelibrary.vivostyledialog.style;

import java.lang.reflect.Method;

/**
 * The ROM version the dialog style is chosen by; -1 on ROMs that do not name one.
 */
public final class DialogStyle {
    private static volatile boolean rom251;
    private static final float ROM_VERSION = readRomVersion();

    private DialogStyle() {
    }

    private static float readRomVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, "ro.vivo.rom.version", "");
            if (value == null || value.isEmpty()) {
                return -1f;
            }
            return Float.parseFloat(value.replaceAll("[^0-9.]", ""));
        } catch (Throwable e) {
            return -1f;
        }
    }

    public static float getRomVersion() {
        return ROM_VERSION;
    }

    /**
     * Negative on ROMs without a version.
     */
    public static float getStyleRatio() {
        return ROM_VERSION;
    }

    public static boolean isRom30Above() {
        return ROM_VERSION >= 3.0f;
    }

    public static boolean isRom251() {
        return rom251;
    }

    public static void markRom251() {
        rom251 = true;
    }
}
