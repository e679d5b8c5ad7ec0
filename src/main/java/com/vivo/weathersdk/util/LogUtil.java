package com.vivo.weathersdk.util;

import android.util.Log;

/**
 * Log calls of the weather SDK, under the "WeatherSdk." tag prefix.
 */
public final class LogUtil {
    private static final String PREFIX = "WeatherSdk.";

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
