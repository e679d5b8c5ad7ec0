package com.vivo.weathersdk.util;

import android.net.Uri;

/**
 * Tables of the weather app's content provider.
 */
public final class WeatherUris {
    public static final String AUTHORITY = "com.vivo.weather.provider";
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    public static final Uri cityOrderUri = Uri.withAppendedPath(BASE, "cityorder");
    public static final Uri localWeatherUri = Uri.withAppendedPath(BASE, "localweather");
    public static final Uri hourDataUri = Uri.withAppendedPath(BASE, "hourdata");
    public static final Uri weatherMessageUri = Uri.withAppendedPath(BASE, "weathermessage");
    public static final Uri weatherIndexUri = Uri.withAppendedPath(BASE, "weatherindex");
    public static final Uri cityAqiUri = Uri.withAppendedPath(BASE, "cityaqi");
    public static final Uri alertUri = Uri.withAppendedPath(BASE, "alert");

    private WeatherUris() {
    }
}
