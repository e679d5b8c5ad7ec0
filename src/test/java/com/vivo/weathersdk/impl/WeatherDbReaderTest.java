package com.vivo.weathersdk.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.vivo.weathersdk.bean.code.CodeBean;
import com.vivo.weathersdk.bean.code.ResultCodeBean;
import com.vivo.weathersdk.bean.info.WeatherInfo;
import com.vivo.weathersdk.bean.response.WeatherResponse;
import com.vivo.weathersdk.util.WeatherUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WeatherDbReader.getCityWeather reads the weather app's provider (a stand-in here): the ordered
 * cities, then the live weather and the forecast days of the cities asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDbReaderTest {

    /** Stand-in weather provider: rows per table, filtered by "area_id=? and city=?". */
    public static class StandInWeatherProvider extends ContentProvider {
        final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

        void add(String table, Object... columnsAndValues) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
            }
            tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : tables.getOrDefault(uri.getLastPathSegment(), List.of())) {
                if (args != null && !(args[0].equals(row.get("area_id")) && args[1].equals(row.get("city")))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void readsTheWeatherOfTheAddedCitiesSkippingTheLocatedOneWhenLocationIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weatherApp = new PackageInfo();
        weatherApp.packageName = "com.vivo.weather";
        weatherApp.applicationInfo = new ApplicationInfo();
        weatherApp.applicationInfo.packageName = "com.vivo.weather";
        weatherApp.setLongVersionCode(80000);
        shadowOf(app.getPackageManager()).installPackage(weatherApp);
        StandInWeatherProvider provider =
                Robolectric.setupContentProvider(StandInWeatherProvider.class, WeatherUris.AUTHORITY);
        provider.add("localweather", "_id", 1, "lbsstate", 0);
        provider.add("cityorder", "area_id", "101280601", "city", "Shenzhen", "local", "local", "added", "0",
                "temp", "20", "condition_real", "Cloudy");
        provider.add("cityorder", "area_id", "101010100", "city", "Beijing", "local", "", "added", "1",
                "temp", "3", "condition_real", "Sunny");
        provider.add("cityorder", "area_id", "101020100", "city", "Shanghai", "local", "", "added", "1",
                "temp", "9", "condition_real", "Rain");
        provider.add("weathermessage", "area_id", "101010100", "city", "Beijing", "date", "12-14", "high", "5", "low", "-4");
        provider.add("weathermessage", "area_id", "101010100", "city", "Beijing", "date", "12-15", "high", "6", "low", "-3");
        provider.add("weathermessage", "area_id", "101020100", "city", "Shanghai", "date", "12-14", "high", "11", "low", "4");

        // Both city slots; live weather (1) and forecast days (4).
        WeatherResponse response = new WeatherDbReader(app).getCityWeather(new ResultCodeBean(3), new CodeBean(1 | 4));

        assertEquals(0, response.getCode());
        WeatherInfo first = response.getWeatherInfos().get(0);
        assertEquals("Beijing", first.getCityBean().getCityName());
        assertEquals("3", first.getLiveBean().getTemp());
        assertEquals("Sunny", first.getLiveBean().getCondition());
        assertEquals(2, first.getDayBeans().size());
        assertEquals("12-15", first.getDayBeans().get(1).getDate());
        assertEquals("-3", first.getDayBeans().get(1).getLow());
        WeatherInfo second = response.getWeatherInfos().get(1);
        assertEquals("Shanghai", second.getCityBean().getCityName());
        assertEquals("Rain", second.getLiveBean().getCondition());
        assertEquals("11", second.getDayBeans().get(0).getHigh());
    }
}
