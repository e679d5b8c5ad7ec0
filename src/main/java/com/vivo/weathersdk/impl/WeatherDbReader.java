/*
 * Reads weather data for one or two cities from content providers addressed by WeatherUris and
 * packs it into a WeatherResponse. getCityWeather hands off to buildCityWeather, which picks rows
 * from the city-order provider based on the location state from queryLbsState, turns each row into
 * a CityBean through readCityBean, and then calls fillWeatherInfo. fillWeatherInfo runs one query
 * per requested section: live, hourly, daily, detail, air, alert, index and alert list. Most steps
 * ask VersionUtil which column set the provider supports, so a query's projection and the
 * positional reads that follow it must change together. When a user id is to be added,
 * appendUserId rewrites each provider URI before querying, and every query closes its cursor in a
 * finally block and turns exceptions into a log line plus a null, -1, empty or partial result.
 */
package com.vivo.weathersdk.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.weathersdk.bean.info.AirBean;
import com.vivo.weathersdk.bean.info.AlertBean;
import com.vivo.weathersdk.bean.info.CityBean;
import com.vivo.weathersdk.bean.info.DayBean;
import com.vivo.weathersdk.bean.info.DetailBean;
import com.vivo.weathersdk.bean.info.HourBean;
import com.vivo.weathersdk.bean.info.IndexBean;
import com.vivo.weathersdk.bean.info.LiveBean;
import com.vivo.weathersdk.bean.info.WeatherInfo;
import com.vivo.weathersdk.bean.code.CodeBean;
import com.vivo.weathersdk.bean.code.ResultCodeBean;
import com.vivo.weathersdk.bean.response.WeatherResponse;
import com.vivo.weathersdk.util.LogUtil;
import com.vivo.weathersdk.util.VersionUtil;
import com.vivo.weathersdk.util.WeatherUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherDbReader {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "WeatherBaseImpl";

    /**
     * Each of the three ? placeholders is compared with LIKE against city, higher_city and
     * province after replace strips spaces from the stored value, so a caller must supply three
     * arguments, and a pattern without spaces can match a name stored with them.
     */
    private final String cityMatchSelection = "replace(city,' ','')like ? or replace(higher_city,' ','')like ? or replace(province,' ','')like ?";
    /**
     * Same three-placeholder shape as cityMatchSelection, matched against city_en and
     * higher_city_en for the first two arguments and province for the third.
     */
    private final String cityEnMatchSelection = "replace(city_en,' ','') like ? or replace(higher_city_en,' ','') like ? or replace(province,' ','')like ?";
    private final String[] cityColumns = new String[]{"area_id", "city", "city_en", "higher_city", "higher_city_en", "province", "province_en",
            "country", "country_en", "timezone"};
    /**
     * Projection used when none of the version checks in buildCityWeather hold. The value local
     * sits at index 3 in all four city projections, and buildCityWeather relies on that when it
     * reads position 3 without knowing which projection was chosen; added sits at a different
     * index in each projection, so it is looked up by name.
     */
    private final String[] basicCityColumns = new String[]{"area_id", "city", "timezone", "local", "recommend", "added", "uvindex"};
    /**
     * Chosen when VersionUtil.isCityExtraSupported holds but neither numeric version check does.
     * readCityBean reads it by positions 0 to 11, so reordering these names changes which value
     * lands in each CityBean argument.
     */
    private final String[] extendedCityColumns = new String[]{"area_id", "city", "timezone", "local", "recommend",
            "noticemark", "widgt_selected", "countrycode", "parent_id", "parent_city", "added", "uvindex"};
    /**
     * Chosen when the 6022 version check holds but the 70000 one does not; readCityBean reads its
     * fourteen columns by position.
     */
    private final String[] fullCityColumns = new String[]{"area_id", "city", "timezone", "local", "recommend",
            "noticemark", "widgt_selected", "countrycode", "parent_id", "parent_city", "uvIndexUrl", "pm25Url", "added", "uvindex"};
    /**
     * Differs from fullCityColumns only in its last name, uvIndexLevel instead of uvindex.
     * readCityBean passes that last value to CityBean as stored, while the last column of the
     * older projections goes through mapCityLevel first.
     */
    private final String[] fullCityColumnsV2 = new String[]{"area_id", "city", "timezone", "local", "recommend",
            "noticemark", "widgt_selected", "countrycode", "parent_id", "parent_city", "uvIndexUrl", "pm25Url", "added", "uvIndexLevel"};
    /**
     * Kept for the VersionUtil checks, which are made again on every query instead of once.
     */
    private Context context;
    /**
     * Obtained once in the constructor; every query in this class goes through it.
     */
    private ContentResolver contentResolver;


    /**
     * getContentResolver is called right away, so the context must be non-null when the reader is
     * built, not just when it is first queried.
     */
    public WeatherDbReader(Context context) {
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
    }

    //获取lbs定位状态
    public int queryLbsState() {
        // Reads the lbsstate column from the row with _id=1 of the local-weather provider, using
        // the URI without a user id. A missing row, a null cursor or any exception during the
        // query or read leaves the value at -1. buildCityWeather only checks for 0, so -1 behaves
        // there like any other non-zero state.
        Cursor cursor = null;
        int lbsstate = -1;
        int defaultLbsstate = -1;
        try {
            cursor = contentResolver.query(WeatherUris.localWeatherUri
                    , new String[]{"lbsstate"}, "_id=1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                lbsstate = cursor.getInt(cursor.getColumnIndex("lbsstate"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isLbStateOn exception " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Both branches return the same number, because defaultLbsstate is also -1; the check only
        // decides which log line is written.
        if (lbsstate == -1) {
            LogUtil.d(TAG, "isLbStateOn:-1");
            return defaultLbsstate;
        }
        LogUtil.d(TAG, "isLbStateOn:" + lbsstate);
        return lbsstate;
    }

    /**
     * 按需在uri中加入userId后查询lbsstate
     */
    private int queryLbsStateForUri(int userId, boolean needAddUserId) {
        // Same read as queryLbsState, except that the local-weather URI can carry a user id in its
        // authority first. The same -1 result applies to a missing row, a null cursor or any
        // exception.
        Cursor cursor = null;
        int lbsstate = -1;
        int defaultLbsstate = -1;
        Uri uri = WeatherUris.localWeatherUri;
        // With needAddUserId false this reads the very URI that queryLbsState uses;
        // buildCityWeather calls this method when the flag is true.
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.localWeatherUri, userId);
        }
        try {
            cursor = contentResolver.query(uri
                    , new String[]{"lbsstate"}, "_id=1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                lbsstate = cursor.getInt(cursor.getColumnIndex("lbsstate"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isLbStateOn exception " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (lbsstate == -1) {
            LogUtil.d(TAG, "isLbStateOn:-1");
            return defaultLbsstate;
        }
        LogUtil.d(TAG, "isLbStateOn:" + lbsstate);
        return lbsstate;
    }

    /**
     * 根据城市码获取天气
     */
    public WeatherResponse getCityWeather(ResultCodeBean resultCode, CodeBean codeBean) {
        // Passes userId -1 with needAddUserId false, so no provider URI is rewritten and the -1
        // never reaches appendUserId.
        return buildCityWeather(resultCode, codeBean, -1, false);
    }

    /**
     * 根据城市码获取天气
     */
    private WeatherResponse buildCityWeather(ResultCodeBean resultCode, CodeBean codeBean, int userId, boolean needAddUserId) {
        // Bit 1 of resultCode asks for slot 0 and bit 2 for slot 1, and codeBean's value is passed
        // unchanged to fillWeatherInfo as the section mask. map holds the CityBean found for each
        // slot, and weatherInfos holds the filled WeatherInfo under the same key, so both use keys
        // 0 and 1 only.
        WeatherResponse data = new WeatherResponse();
        Map<Integer, CityBean> map = null;
        Map<Integer, WeatherInfo> weatherInfos = null;

        /*ResultCode为空或CodeBean为空，直接返回*/
        if (resultCode == null || codeBean == null) {
            // Code 1 is returned before any provider is queried; no weather infos are set on the
            // response.
            data.setCode(1);
            return data;
        }

        weatherInfos = new HashMap<>();
        //获取城市的信息，包括城市的ID
        map = new HashMap<>();
        Cursor cityCursor = null;
        // City rows come from the city-order provider. With needAddUserId set, the user id is put
        // into its authority before the query.
        Uri uri = WeatherUris.cityOrderUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.cityOrderUri, userId);
        }
        try {
            //按照orderid的顺序获取城市
            if (VersionUtil.isVersionSupported(context, 70000)) {
                cityCursor = contentResolver.query(uri, fullCityColumnsV2, null, null, "orderid");
            } else if (VersionUtil.isVersionSupported(context, 6022)) {
                cityCursor = contentResolver.query(uri, fullCityColumns, null, null, "orderid");
            } else if (VersionUtil.isCityExtraSupported(context)) {
                cityCursor = contentResolver.query(uri,
                        extendedCityColumns, null, null, "orderid");
            } else {
                cityCursor = contentResolver.query(uri, basicCityColumns, null, null, "orderid");
            }
            // A null cursor skips all row selection, leaving map empty; each requested slot then
            // gets code 3 below.
            if (cityCursor != null) {
                //需要先获取当前的lbs定位状态
                int lbsState = -1;
                if (needAddUserId) {
                    lbsState = queryLbsStateForUri(userId, needAddUserId);
                } else {
                    lbsState = queryLbsState();
                }

                // These defaults apply when the cursor is empty. isGps stays true and isAdded
                // stays false, so with lbsState 0 the first branch runs, moveToPosition(1) fails
                // and map stays empty.
                boolean isGps = true;
                boolean isAdded = false; //是否是增加的城市
                if (cityCursor.moveToFirst()) {
                    // Position 3 holds local in every city projection, so this read does not
                    // depend on which projection was chosen. added moves between projections, so
                    // it is found by column name; null or any value other than 1 counts as not
                    // added.
                    isGps = "local".equals(cityCursor.getString(3));
                    isAdded = "1".equals(cityCursor.getString(cityCursor.getColumnIndex("added"))); //是否是增加的城市
                }

                // The selection shifts by one only when lbsState is 0 and the first row is local
                // and not added. Example: for rows local (not added), A, B and a resultCode value
                // of 3, slot 0 is A and slot 1 is B. With lbsState 1, the same rows give slot 0
                // the local row and slot 1 row A.
                if (lbsState == 0) {
                    //第一个城市是定位城市且不是增加的城市时，从第二行开始取城市
                    if (isGps && !isAdded) {
                        if ((resultCode.getValue() & 1) == 1) {
                            //如果是需要lbs定位的城市，就取lbs定位的信息
                            if (cityCursor.moveToPosition(1)) {
                                CityBean cityBean = readCityBean(cityCursor);
                                map.put(0, cityBean);
                            }
                        }

                        if ((resultCode.getValue() & 2) == 2) {
                            //如果是需要请求第二个city的信息
                            if (cityCursor.moveToPosition(2)) {
                                map.put(1, readCityBean(cityCursor));
                            }
                        }
                    } else {
                        // Reached when the first row is not a local, un-added city or the cursor
                        // is empty; rows 0 and 1 are used as they stand.
                        if ((resultCode.getValue() & 1) == 1 && cityCursor.moveToPosition(0)) {
                            //如果是需要lbs定位的城市，就取lbs定位的信息
                            CityBean cityBean = readCityBean(cityCursor);
                            map.put(0, cityBean);
                        }

                        if ((resultCode.getValue() & 2) == 2 && cityCursor.moveToPosition(1)) {
                            //如果是需要请求第二个city的信息
                            map.put(1, readCityBean(cityCursor));
                        }
                    }
                } else {
                    // Any state other than 0, including the -1 returned on failure, uses rows 0
                    // and 1 without skipping.
                    if ((resultCode.getValue() & 1) == 1 && cityCursor.moveToPosition(0)) {
                        //如果是需要lbs定位的城市，就取lbs定位的信息
                        CityBean cityBean = readCityBean(cityCursor);
                        map.put(0, cityBean);
                    }

                    if ((resultCode.getValue() & 2) == 2 && cityCursor.moveToPosition(1)) {
                        //如果是需要请求第二个city的信息
                        map.put(1, readCityBean(cityCursor));
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps whichever slots were already stored in map, and the
            // code steps below still run on them.
            LogUtil.e(TAG, "getCityInfoById exception:" + e.getMessage());
        } finally {
            if (cityCursor != null) {
                cityCursor.close();
            }
        }

        // Codes are written in slot order, so the slot 1 step overwrites what the slot 0 step
        // wrote. Example: with value 3, slot 0 found and slot 1 missing, the code goes from 0 to
        // 3. If neither bit 1 nor bit 2 is set, this method writes no code. setWeatherInfos is
        // called only when a slot is found.
        if ((resultCode.getValue() & 1) == 1) {
            CityBean cityBean = map.get(0);
            if (cityBean != null) {
                WeatherInfo info = new WeatherInfo();
                info.setCityBean(cityBean);
                // userId and needAddUserId are passed on, so every section query uses the same URI
                // form as the city lookup.
                WeatherInfo weatherInfo = fillWeatherInfo(info, cityBean.getCityId(), cityBean.getCityName(), codeBean.getValue(), userId, needAddUserId);
                weatherInfos.put(0, weatherInfo);
                data.setCode(0);
                data.setWeatherInfos(weatherInfos);
            } else {
                data.setCode(3);
            }
        }

        // Because this step runs after the slot 0 step, its code wins: slot 0 missing and slot 1
        // found leaves code 0 here, before the size check below.
        if ((resultCode.getValue() & 2) == 2) {
            CityBean cityBean = map.get(1);
            if (cityBean != null) {
                WeatherInfo info = new WeatherInfo();
                info.setCityBean(cityBean);
                WeatherInfo weatherInfo = fillWeatherInfo(info, cityBean.getCityId(), cityBean.getCityName(), codeBean.getValue(), userId, needAddUserId);
                weatherInfos.put(1, weatherInfo);
                data.setCode(0);
                data.setWeatherInfos(weatherInfos);
            } else {
                data.setCode(3);
            }
        }

        // With both bits set, a map size of 1 means exactly one slot was found, whichever it was,
        // and code 4 replaces the 0 or 3 set above. Example: a single city row with a non-zero
        // state gives code 3 from the slot 1 step, then 4 here, while weatherInfos still holds
        // entry 0.
        if ((resultCode.getValue() & 1) == 1
                && (resultCode.getValue() & 2) == 2
                && map.size() == 1) {
            //当前定位是重复的
            data.setCode(4);
        }

        return data;
    }

    /**
     * The cursor must already be positioned on a row of buildCityWeather's query, because every
     * value is read by fixed position under the same version chain that chose the projection.
     * String flags become booleans by exact comparison with local, recommend_auto (recommend in
     * the basic branch), 1 and widgt_selected; any other value, including null, gives false.
     */
    private CityBean readCityBean(Cursor cityCursor) {
        CityBean cityBean;
        // In this branch the int at position 13 is passed to CityBean as the level directly; the
        // other branches pass their last column through mapCityLevel.
        if (VersionUtil.isVersionSupported(context, 70000)) {
            String cityId = cityCursor.getString(0);
            String cityName = cityCursor.getString(1);
            String timezone = cityCursor.getString(2);
            String local = cityCursor.getString(3);
            String recommend = cityCursor.getString(4);
            String intText = cityCursor.getString(5);
            String stringBoolean = cityCursor.getString(6);
            String countryCode = cityCursor.getString(7);
            String parentId = cityCursor.getString(8);
            String parentCity = cityCursor.getString(9);
            String panelPm25Url = cityCursor.getString(10);
            String panelUvIndexUrl = cityCursor.getString(11);
            String intUvIndex = cityCursor.getString(12);
            int uvIndexLevel = cityCursor.getInt(13);
            cityBean = new CityBean(cityId, cityName, timezone, "local".equals(local), "recommend_auto".equals(recommend), "1".equals(intText)
                    , "widgt_selected".equals(stringBoolean), countryCode, parentId, parentCity, panelPm25Url, panelUvIndexUrl, intUvIndex, uvIndexLevel);
        } else if (VersionUtil.isVersionSupported(context, 6022)) {
            String cityId = cityCursor.getString(0);
            String cityName = cityCursor.getString(1);
            String timezone = cityCursor.getString(2);
            String local = cityCursor.getString(3);
            String recommend = cityCursor.getString(4);
            String intText = cityCursor.getString(5);
            String stringBoolean = cityCursor.getString(6);
            String countryCode = cityCursor.getString(7);
            String parentId = cityCursor.getString(8);
            String parentCity = cityCursor.getString(9);
            String panelPm25Url = cityCursor.getString(10);
            String panelUvIndexUrl = cityCursor.getString(11);
            String intUvIndex = cityCursor.getString(12);
            int rawUvIndexLevel = cityCursor.getInt(13);
            // Example: a stored 7 becomes level 3, and 12 becomes level 5.
            int uvIndexLevel = mapCityLevel(rawUvIndexLevel);
            cityBean = new CityBean(cityId, cityName, timezone, "local".equals(local), "recommend_auto".equals(recommend), "1".equals(intText)
                    , "widgt_selected".equals(stringBoolean), countryCode, parentId, parentCity, panelPm25Url, panelUvIndexUrl, intUvIndex, uvIndexLevel);

        } else if (VersionUtil.isCityExtraSupported(context)) {
            String cityId = cityCursor.getString(0);
            String cityName = cityCursor.getString(1);
            String timezone = cityCursor.getString(2);
            String local = cityCursor.getString(3);
            String recommend = cityCursor.getString(4);
            String intText = cityCursor.getString(5);
            String stringBoolean = cityCursor.getString(6);
            String countryCode = cityCursor.getString(7);
            String parentId = cityCursor.getString(8);
            String parentCity = cityCursor.getString(9);
            String intUvIndex = cityCursor.getString(10);
            int rawUvIndexLevel = cityCursor.getInt(11);
            int uvIndexLevel = mapCityLevel(rawUvIndexLevel);
            // This projection has no URL columns, so both URL arguments are passed as empty
            // strings.
            cityBean = new CityBean(cityId, cityName, timezone, "local".equals(local), "recommend_auto".equals(recommend), "1".equals(intText)
                    , "widgt_selected".equals(stringBoolean), countryCode, parentId, parentCity, "", "", intUvIndex, uvIndexLevel);
        } else {
            String cityId = cityCursor.getString(0);
            String cityName = cityCursor.getString(1);
            String timezone = cityCursor.getString(2);
            String local = cityCursor.getString(3);
            String intRecommend = cityCursor.getString(4);
            String intUvIndex = cityCursor.getString(5);
            int rawUvIndexLevel = cityCursor.getInt(6);
            int uvIndexLevel = mapCityLevel(rawUvIndexLevel);
            // The basic projection carries none of the extended fields, so they are filled with
            // false and empty strings. The recommend flag here is compared with recommend, not
            // recommend_auto.
            cityBean = new CityBean(cityId, cityName, timezone, "local".equals(local), "recommend".equals(intRecommend), false, false, "", "", "", "", "", intUvIndex, uvIndexLevel);
        }
        return cityBean;
    }

    /**
     * 填充天气情况WeatherInfo
     */
    WeatherInfo fillWeatherInfo(WeatherInfo info, String cityId, String city, int codebyte, int userId, boolean needAddUserId) {
        // Each bit of codebyte adds one section to info, which is changed in place and also
        // returned. Example: 0x45 (1 + 4 + 0x40) runs the live, daily and index queries and leaves
        // the other setters uncalled. A requested section that finds nothing is set to null,
        // except the alert list, which is set to an empty list. Bits above 0x80 are not checked.
        LogUtil.d(TAG, "getWeatherInfoByIdAndCity() cityId: " + cityId + ", city: " + city
                + ", infoFlag:" + codebyte);

        if ((codebyte & 1) == 1) {
            //需要请求LiveInfo数据
            LiveBean liveBean = getLiveInfo(cityId, city, userId, needAddUserId);
            info.setLiveBean(liveBean);
        }

        if ((codebyte & 2) == 2) {
            //需要请求HourInfo数据
            List<HourBean> hourBeans = getHourInfos(cityId, city, userId, needAddUserId);
            info.setHourBeans(hourBeans);
        }

        if ((codebyte & 4) == 4) {
            //需要请求DayInfo数据
            List<DayBean> dayBeans = getDayInfos(cityId, city, userId, needAddUserId);
            info.setDayBeans(dayBeans);
        }

        if ((codebyte & 8) == 8) {
            //需要请求DetailInfo数据
            DetailBean detailBean = getDetailInfo(cityId, city, userId, needAddUserId);
            info.setDetailBean(detailBean);
        }

        if ((codebyte & 0x10) == 16) {
            //需要请求AirInfo数据
            AirBean airBean = getAirInfo(cityId, city, userId, needAddUserId);
            info.setAirBean(airBean);
        }

        if ((codebyte & 0x20) == 32) {
            //需要请求AlertInfo数据
            AlertBean alertBean = getAlertInfo(cityId, city, userId, needAddUserId);
            info.setAlertBean(alertBean);
        }

        if ((codebyte & 0x40) == 64) {
            //需要请求生活指数IndexInfo数据
            List<IndexBean> indexBeans = getIndexInfos(cityId, city, userId, needAddUserId);
            info.setIndexBeans(indexBeans);
        }

        if ((codebyte & 0x80) == 128) {
            //需要请求多预警信息
            List<AlertBean> alertBeanList = getAlertList(cityId, city, userId, needAddUserId);
            info.setAlertBeanList(alertBeanList);
        }

        return info;
    }

    /**
     * 根据城市ID和城市名，获取实时天气信息
     */
    private LiveBean getLiveInfo(String cityId, String city, int userId, boolean needAddUserId) {
        // Live data is read from the city-order provider, the same one that lists the cities,
        // matched on both area_id and city. Only the first matching row is used, and the result is
        // null when there is no row or the query fails.
        LiveBean liveBean = null;

        Uri uri = WeatherUris.cityOrderUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.cityOrderUri, userId);
        }

        Cursor cursor = null;
        try {
            // There are three column sets by version. The 73002 threshold adds new_icon, the 6000
            // threshold reads up to uvindex, and below that only six columns are read.
            if(VersionUtil.isVersionSupported(context,73002)){
                cursor = contentResolver.query(uri
                        , new String[]{"condition_real", "temp", "icon", "background", "releasetime", "mobilelink", "last_hour_temp", "currentdate", "countryname", "new_bg", "updatetime", "invalid", "condition_real_code", "uvindex", "new_icon"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String day = cursor.getString(0);
                    String intText = cursor.getString(1);
                    int icon = cursor.getInt(2);
                    int background = cursor.getInt(3);
                    String updatetime = cursor.getString(4);
                    String mobileLink = cursor.getString(5);
                    String lastHourTemp = cursor.getString(6);
                    String currentDate = cursor.getString(7);
                    String countryName = cursor.getString(8);
                    int countryBackground = cursor.getInt(9);
                    String realUpdateTime = cursor.getString(10);
                    int invalid = cursor.getInt(11);
                    String realConditionCode = cursor.getString(12);
                    int uvIndex = cursor.getInt(13);
                    int newIcon = cursor.getInt(14);
                    liveBean = new LiveBean(day, intText, icon, background, updatetime, mobileLink, lastHourTemp, currentDate, countryName, countryBackground, realUpdateTime, invalid, realConditionCode, uvIndex, newIcon);
                }
            }else {
                if (VersionUtil.isVersionSupported(context, 6000)) {
                    cursor = contentResolver.query(uri
                            , new String[]{"condition_real", "temp", "icon", "background", "releasetime", "mobilelink", "last_hour_temp", "currentdate", "countryname", "new_bg", "updatetime", "invalid", "condition_real_code", "uvindex"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String day = cursor.getString(0);
                        String intText = cursor.getString(1);
                        int icon = cursor.getInt(2);
                        int background = cursor.getInt(3);
                        String updatetime = cursor.getString(4);
                        String mobileLink = cursor.getString(5);
                        String lastHourTemp = cursor.getString(6);
                        String currentDate = cursor.getString(7);
                        String countryName = cursor.getString(8);
                        int countryBackground = cursor.getInt(9);
                        String realUpdateTime = cursor.getString(10);
                        int invalid = cursor.getInt(11);
                        String realConditionCode = cursor.getString(12);
                        int uvIndex = cursor.getInt(13);

                        // icon is passed again as the last argument because this projection has no
                        // new_icon column.
                        liveBean = new LiveBean(day, intText, icon, background, updatetime, mobileLink,
                                lastHourTemp, currentDate, countryName, countryBackground, realUpdateTime, invalid, realConditionCode,
                                uvIndex, icon);
                    }
                } else {
                    cursor = contentResolver.query(uri
                            , new String[]{"condition_real", "temp", "icon", "background", "releasetime", "mobilelink"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String day = cursor.getString(0);
                        String intText = cursor.getString(1);
                        int icon = cursor.getInt(2);
                        int background = cursor.getInt(3);
                        String updatetime = cursor.getString(4);
                        String mobileLink = cursor.getString(5);
                        // The shorter constructor is used because the later columns are not
                        // queried at this level; icon again fills the last argument.
                        liveBean = new LiveBean(day, intText, icon, background, updatetime, mobileLink, icon);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getLiveInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return liveBean;
    }

    /**
     * 根据城市ID和城市名，获取小时天气信息
     */
    private List<HourBean> getHourInfos(String cityId, String city, int userId, boolean needAddUserId) {
        // Returns one HourBean per matching row, in the order the provider returns them, since no
        // sort order is given. It returns null when no row matches or the query fails before the
        // first row; a failure part way through returns the rows read so far.
        List<HourBean> list = null;

        Uri uri = WeatherUris.hourDataUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.hourDataUri, userId);
        }

        Cursor cursor = null;
        try {
            // There are four tiers. The 73002 threshold adds new_pic, 6022 adds pm25_index,
            // isForecastExtraSupported adds prob, and the last tier reads five columns. Each lower
            // tier passes pic where newPic would go.
            if(VersionUtil.isVersionSupported(context,73002)){
                cursor = contentResolver.query(uri
                        , new String[]{"time", "temp", "pic", "count", "mobilelink", "prob", "pm25_index", "new_pic"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<>();
                    HourBean hourBean;
                    String time, intText, mobileLink, prob, pm25Index;
                    int pic, count, newPic;
                    do {
                        time = cursor.getString(0);
                        intText = cursor.getString(1);
                        pic = cursor.getInt(2);
                        count = cursor.getInt(3);
                        mobileLink = cursor.getString(4);
                        prob = cursor.getString(5);
                        pm25Index = cursor.getString(6);
                        newPic = cursor.getInt(7);

                        hourBean = new HourBean(time, intText, pic, count, mobileLink, prob, pm25Index, newPic);
                        list.add(hourBean);
                    } while (cursor.moveToNext());
                }
            }else {
                if (VersionUtil.isVersionSupported(context, 6022)) {
                    cursor = contentResolver.query(uri
                            , new String[]{"time", "temp", "pic", "count", "mobilelink", "prob", "pm25_index"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        list = new ArrayList<>();
                        HourBean hourBean;
                        String time, intText, mobileLink, prob, pm25Index;
                        int pic, count;
                        do {
                            time = cursor.getString(0);
                            intText = cursor.getString(1);
                            pic = cursor.getInt(2);
                            count = cursor.getInt(3);
                            mobileLink = cursor.getString(4);
                            prob = cursor.getString(5);
                            pm25Index = cursor.getString(6);
                            hourBean = new HourBean(time, intText, pic, count, mobileLink, prob, pm25Index, pic);
                            list.add(hourBean);
                        } while (cursor.moveToNext());
                    }
                } else if (VersionUtil.isForecastExtraSupported(context)) {
                    cursor = contentResolver.query(uri
                            , new String[]{"time", "temp", "pic", "count", "mobilelink", "prob"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        list = new ArrayList<>();
                        HourBean hourBean;
                        String time, intText, mobileLink, prob;
                        int pic, count;
                        do {
                            time = cursor.getString(0);
                            intText = cursor.getString(1);
                            pic = cursor.getInt(2);
                            count = cursor.getInt(3);
                            mobileLink = cursor.getString(4);
                            prob = cursor.getString(5);
                            hourBean = new HourBean(time, intText, pic, count, mobileLink, prob, pic);
                            list.add(hourBean);
                        } while (cursor.moveToNext());
                    }
                } else {
                    cursor = contentResolver.query(uri
                            , new String[]{"time", "temp", "pic", "count", "mobilelink"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        list = new ArrayList<>();
                        HourBean hourBean;
                        String time, intText, mobileLink;
                        int pic, count;
                        do {
                            time = cursor.getString(0);
                            intText = cursor.getString(1);
                            pic = cursor.getInt(2);
                            count = cursor.getInt(3);
                            mobileLink = cursor.getString(4);
                            hourBean = new HourBean(time, intText, pic, count, mobileLink, pic);
                            list.add(hourBean);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getHourInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据城市ID和城市名，获取日/7天的天气信息
     */
    private List<DayBean> getDayInfos(String cityId, String city, int userId, boolean needAddUserId) {
        // Builds one DayBean per matching row of the weather-message provider. It returns null
        // when nothing matches or the query fails first, and the rows read so far if a read fails
        // mid-loop.
        List<DayBean> list = null;

        Uri uri = WeatherUris.weatherMessageUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.weatherMessageUri, userId);
        }

        Cursor cursor = null;
        try {
            // Only the 73002 tier reads new_icon; in the other tiers icon fills both icon
            // arguments of DayBean.
            if(VersionUtil.isVersionSupported(context,73002)){
                cursor = contentResolver.query(uri
                        , new String[]{"date", "week", "high", "low", "prob", "mobilelink", "condition", "icon", "new_icon", "sunrise", "sunset"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<>();
                    DayBean dayBean;
                    String date, week, high, low, prob, mobileLink, condition, sunrise, sunset;
                    int icon, newIcon;
                    do {
                        date = cursor.getString(0);
                        week = cursor.getString(1);
                        high = cursor.getString(2);
                        low = cursor.getString(3);
                        prob = cursor.getString(4);
                        mobileLink = cursor.getString(5);
                        condition = cursor.getString(6);
                        icon = cursor.getInt(7);
                        newIcon = cursor.getInt(8);
                        sunrise = cursor.getString(9);
                        sunset = cursor.getString(10);
                        dayBean = new DayBean(date, week, high, low, prob, mobileLink, condition, icon, newIcon, sunrise, sunset);
                        list.add(dayBean);
                    } while (cursor.moveToNext());
                }
            }else{
                if (VersionUtil.isForecastExtraSupported(context)) {
                    cursor = contentResolver.query(uri
                            , new String[]{"date", "week", "high", "low", "prob", "mobilelink", "condition", "icon", "sunrise", "sunset"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        list = new ArrayList<>();
                        DayBean dayBean;
                        String date, week, high, low, prob, mobileLink, condition, sunrise, sunset;
                        int icon;
                        do {
                            date = cursor.getString(0);
                            week = cursor.getString(1);
                            high = cursor.getString(2);
                            low = cursor.getString(3);
                            prob = cursor.getString(4);
                            mobileLink = cursor.getString(5);
                            condition = cursor.getString(6);
                            icon = cursor.getInt(7);
                            sunrise = cursor.getString(8);
                            sunset = cursor.getString(9);
                            dayBean = new DayBean(date, week, high, low, prob, mobileLink, condition, icon, icon, sunrise, sunset);
                            list.add(dayBean);
                        } while (cursor.moveToNext());
                    }
                } else {
                    cursor = contentResolver.query(uri
                            , new String[]{"date", "week", "high", "low", "mobilelink", "condition", "icon"}
                            , "area_id=? and city=?", new String[]{cityId, city}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        list = new ArrayList<>();
                        DayBean dayBean;
                        String date, week, high, low, mobileLink, condition;
                        int icon;
                        do {
                            date = cursor.getString(0);
                            week = cursor.getString(1);
                            high = cursor.getString(2);
                            low = cursor.getString(3);
                            mobileLink = cursor.getString(4);
                            condition = cursor.getString(5);
                            icon = cursor.getInt(6);
                            // The columns this tier does not query (prob, sunrise and sunset) are
                            // passed as empty strings rather than null.
                            dayBean = new DayBean(date, week, high, low, "", mobileLink, condition, icon, icon, "", "");
                            list.add(dayBean);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getDayInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据城市ID和城市名，获取天气详细信息
     */
    private DetailBean getDetailInfo(String cityId, String city, int userId, boolean needAddUserId) {
        // Built from two independent queries. The first matching row of the weather-message
        // provider supplies sunrise, sunset, feelslike, humidity and wind, and the city-order
        // provider supplies pressure. The second query runs even if the first failed or found
        // nothing.
        DetailBean detailBean = null;

        Uri uri = WeatherUris.weatherMessageUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.weatherMessageUri, userId);
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri
                    , new String[]{"sunrise", "sunset", "feelslike", "humidity", "direction", "wind"}
                    , "area_id=? and city=?", new String[]{cityId, city}, null);
            // No sort order is given, so the values come from whichever matching row the provider
            // returns first.
            if (cursor != null && cursor.moveToFirst()) {
                String sunrise = cursor.getString(0);
                String sunset = cursor.getString(1);
                String warmth = cursor.getString(2);
                String humidity = cursor.getString(3);
                String wind_direction = cursor.getString(4);
                String wind_level = cursor.getString(5);

                detailBean = new DetailBean(sunrise, sunset, warmth, humidity, wind_direction, wind_level, "");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getDetailInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Uri cityuri = WeatherUris.cityOrderUri;
        if (needAddUserId) {
            cityuri = appendUserId(WeatherUris.cityOrderUri, userId);
        }
        Cursor cursor1 = null;
        try {
            cursor1 = contentResolver.query(cityuri
                    , new String[]{"pressure"}
                    , "area_id=? and city=?", new String[]{cityId, city}, null);
            if (cursor1 != null && cursor1.moveToFirst()) {
                String presure = cursor1.getString(0);
                // If only the pressure is found, the six other fields are empty strings. If
                // neither query finds a row, the result stays null.
                if (detailBean != null) {
                    detailBean.setPresure(presure);
                } else {
                    detailBean = new DetailBean("", "", "", "", "", "", presure);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getDetailInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }

        return detailBean;
    }

    /**
     * 根据城市ID和城市名，获取空气信息
     */
    private AirBean getAirInfo(String cityId, String city, int userId, boolean needAddUserId) {
        // Takes the first matching row of the AQI provider: level_code is read as an int and the
        // rest as strings. The result is null when no row matches or the query fails.
        AirBean airBean = null;

        Uri uri = WeatherUris.cityAqiUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.cityAqiUri, userId);
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri
                    , new String[]{"level_code", "level", "aqi", "pm25", "mobilelink"}
                    , "area_id=? and city=?", new String[]{cityId, city}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int level_code = cursor.getInt(0);
                String level = cursor.getString(1);
                String aqi = cursor.getString(2);
                String pm25 = cursor.getString(3);
                String mobilelink = cursor.getString(4);

                airBean = new AirBean(level_code, level, aqi, pm25, mobilelink);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAirInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return airBean;
    }

    /**
     * 根据城市ID和城市名，获取预警信息
     */
    private AlertBean getAlertInfo(String cityId, String city, int userId, boolean needAddUserId) {
        // Returns only the first matching alert row; getAlertList reads every row of the same
        // provider. Above the 75100 threshold descriptionEn is read as well, and below it
        // descriptionEn is an empty string.
        AlertBean alertBean = null;

        Uri uri = WeatherUris.alertUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.alertUri, userId);
        }

        Cursor cursor = null;
        try {
            if (VersionUtil.isVersionSupported(context, 75100)) {
                cursor = contentResolver.query(uri
                        , new String[]{"type", "level", "description", "content", "publisher", "descriptionEn"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String type = cursor.getString(0);
                    String level = cursor.getString(1);
                    String description = cursor.getString(2);
                    String content = cursor.getString(3);
                    String publisher = cursor.getString(4);
                    String descriptionEn = cursor.getString(5);
                    alertBean = new AlertBean(type, level, description, content, publisher, descriptionEn);
                }
            } else {
                cursor = contentResolver.query(uri
                        , new String[]{"type", "level", "description", "content", "publisher"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String type = cursor.getString(0);
                    String level = cursor.getString(1);
                    String description = cursor.getString(2);
                    String content = cursor.getString(3);
                    String publisher = cursor.getString(4);
                    alertBean = new AlertBean(type, level, description, content, publisher, "");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAlertInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return alertBean;
    }

    /**
     * 根据城市ID和城市名，获取生活指数信息
     */
    private List<IndexBean> getIndexInfos(String cityId, String city, int userId, boolean needAddUserId) {
        // A single row of nine columns is split into three IndexBeans, typed 1, 2 and 3 for the
        // dress, comfort and spf groups and always added in that order.
        Uri uri = WeatherUris.weatherIndexUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.weatherIndexUri, userId);
        }

        List<IndexBean> list = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri
                    , new String[]{"dress_index", "dress_category", "dress_details", "comfort_index",
                            "comfort_category", "comfort_details", "spf_index", "spf_category", "spf_details"}
                    , "area_id=? and city=?", new String[]{cityId, city}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dress_index = cursor.getInt(0);
                String dress_category = cursor.getString(1);
                String dress_details = cursor.getString(2);
                int comfort_index = cursor.getInt(3);
                String comfort_category = cursor.getString(4);
                String comfort_details = cursor.getString(5);
                int spf_index = cursor.getInt(6);
                String spf_category = cursor.getString(7);
                String spf_details = cursor.getString(8);
                // The list is created only after all nine reads succeed, so a failure during them
                // returns null rather than a partial list.
                list = new ArrayList<IndexBean>();
                IndexBean dressBean = new IndexBean(1, dress_index, dress_category, dress_details);
                IndexBean comfortBean = new IndexBean(2, comfort_index, comfort_category, comfort_details);
                IndexBean spfBean = new IndexBean(3, spf_index, spf_category, spf_details);
                list.add(dressBean);
                list.add(comfortBean);
                list.add(spfBean);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getIndexInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 根据城市ID和城市名，获取多预警信息
     */
    private List<AlertBean> getAlertList(String cityId, String city, int userId, boolean needAddUserId) {
        // The list is created before querying, so the result is never null. It is empty when
        // nothing matches or the query fails, and holds the rows read so far if a read fails part
        // way through.
        List<AlertBean> alertBeanList = new ArrayList<>();

        Uri uri = WeatherUris.alertUri;
        if (needAddUserId) {
            uri = appendUserId(WeatherUris.alertUri, userId);
        }

        Cursor cursor = null;
        try {
            // Uses the same tier split as getAlertInfo: descriptionEn comes from position 5 above
            // the 75100 threshold and is an empty string below it.
            if (VersionUtil.isVersionSupported(context, 75100)) {
                cursor = contentResolver.query(uri
                        , new String[]{"type", "level", "description", "content", "publisher", "descriptionEn"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    AlertBean alertBean = null;
                    String type = "";
                    String level = "";
                    String description = "";
                    String content = "";
                    String publisher = "";
                    do {
                        type = cursor.getString(0);
                        level = cursor.getString(1);
                        description = cursor.getString(2);
                        content = cursor.getString(3);
                        publisher = cursor.getString(4);
                        alertBean = new AlertBean(type, level, description, content, publisher, cursor.getString(5));
                        alertBeanList.add(alertBean);
                    } while (cursor.moveToNext());
                }
            } else {
                cursor = contentResolver.query(uri
                        , new String[]{"type", "level", "description", "content", "publisher"}
                        , "area_id=? and city=?", new String[]{cityId, city}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    AlertBean alertBean = null;
                    String type = "";
                    String level = "";
                    String description = "";
                    String content = "";
                    String publisher = "";
                    do {
                        type = cursor.getString(0);
                        level = cursor.getString(1);
                        description = cursor.getString(2);
                        content = cursor.getString(3);
                        publisher = cursor.getString(4);
                        alertBean = new AlertBean(type, level, description, content, publisher, "");
                        alertBeanList.add(alertBean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAlertListInfoByIdAndCity exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return alertBeanList;
    }

    private Uri appendUserId(Uri uri, int userId) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        if ("content".equals(scheme) && !hasUserInfo(uri)) {
            final Uri.Builder builder = uri.buildUpon();
            // The encoded authority is read and written, so the existing authority is copied
            // without being encoded a second time.
            builder.encodedAuthority("" + userId + "@" + uri.getEncodedAuthority());
            // build is called once for the log and again for the return value; both calls give an
            // equal URI.
            LogUtil.d(TAG, "maybeAddUserId,uri:" + builder.build());
            return builder.build();
        }
        return uri;
    }

    /**
     * Returns false for a null URI and for one whose user info is null or empty; appendUserId uses
     * it to avoid prefixing a second id.
     */
    private boolean hasUserInfo(Uri uri) {
        if (uri == null) {
            return false;
        }
        return !TextUtils.isEmpty(uri.getUserInfo());
    }


    /**
     * 根据uv指数映射uv等级
     */
    private int mapCityLevel(int uvIndex) {
        // Sorts an index value into levels 1 to 5: 0 to 2 give 1, 3 to 5 give 2, 6 to 7 give 3, 8
        // to 10 give 4, and 11 or more give 5. Negative input matches no range and keeps -1.
        // Example: 5 gives 2, and 8 gives 4.
        int level = -1;

        if (uvIndex >= 0 && uvIndex < 3) {
            level = 1;
        } else if (uvIndex >= 3 && uvIndex < 6) {
            level = 2;
        } else if (uvIndex >= 6 && uvIndex < 8) {
            level = 3;
        } else if (uvIndex >= 8 && uvIndex < 11) {
            level = 4;
        } else if (uvIndex >= 11) {
            level = 5;
        }

        return level;
    }
}
