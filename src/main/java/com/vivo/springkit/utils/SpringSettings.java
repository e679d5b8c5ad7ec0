package com.vivo.springkit.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * Tuning values read from system properties (for debugging on a device), and the display's
 * refresh rate.
 */
public final class SpringSettings {
    private static final int DEFAULT_REFRESH_RATE = 60;

    private SpringSettings() {
    }

    private static String getProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Throwable e) {
            return "";
        }
    }

    public static float getFloat(String key, float def) {
        String value = getProperty(key);
        if (value == null || value.isEmpty()) {
            return def;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = getProperty(key);
        if (value == null || value.isEmpty()) {
            return def;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The default display's refresh rate in whole frames per second, 60 when it is not known.
     */
    public static int getRefreshRate(Context context) {
        if (context == null) {
            return DEFAULT_REFRESH_RATE;
        }
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (display == null) {
            return DEFAULT_REFRESH_RATE;
        }
        int rate = Math.round(display.getRefreshRate());
        return rate > 0 ? rate : DEFAULT_REFRESH_RATE;
    }
}
