package com.vivo.weathersdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Which columns the installed weather app's provider has, by its version code.
 */
public final class VersionUtil {
    public static final String WEATHER_PACKAGE = "com.vivo.weather";
    /** From this version the city table has notice, widget, country and parent city columns. */
    private static final int CITY_EXTRA_VERSION = 5000;
    /** From this version the forecast has sunrise and sunset. */
    private static final int FORECAST_EXTRA_VERSION = 5000;

    private VersionUtil() {
    }

    /**
     * -1 when the weather app is not installed.
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEATHER_PACKAGE, 0);
            return info.getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isVersionSupported(Context context, int version) {
        return getVersionCode(context) >= version;
    }

    public static boolean isCityExtraSupported(Context context) {
        return isVersionSupported(context, CITY_EXTRA_VERSION);
    }

    public static boolean isForecastExtraSupported(Context context) {
        return isVersionSupported(context, FORECAST_EXTRA_VERSION);
    }
}
