/*
 * Builds the background, colours and icon for a weather card and keeps a disk cache of background
 * images. A JSON map in the app's files directory stores the file name of the last chosen image
 * for each weather state, device kind, orientation and day or night. loadWeatherBackground looks
 * that name up through getBackgroundPath, which returns the stored name and writes the new url's
 * name into the in-memory JSONObject. When the two names differ, the card shows the remote url
 * while downloadImage fetches the file, and the map is written back to disk only after a
 * successful download. initWeatherDir seeds the map; without it, built-in default names are used.
 * Other methods convert time strings and open or offer to install the weather app.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.network.ApiClient;
import com.vivo.agent.report.ReportParams;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtil {

    private static String TAG = "WeatherUtil";

    /**
     * Remote fallback images, one day and one night image per weather group. They are read only by
     * getBackgroundUrl, and only when the phone path gets an empty url and has no usable cached
     * file.
     */
    private static String sunDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/e0bbf07f82074b08bf1385cc6e969435.png";
    private static String sunNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/ace91342032d43efb0dd601df16c751b.png";
    private static String cloudyDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/480346c9a6d24f3082c9a230d5fa533f.png";
    private static String cloudyNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/84c2e6fbc0184b89a65ff003fa9f1d71.png";
    private static String thunderDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/040fc8d32d1c4acd84c3b19d5e88ce66.png";
    private static String thunderNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/bd2c9a3a22eb42398d8b0ea96851fdd8.png";
    private static String sandstormDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/04c4ecbc7625400c9210e693f13fcfd3.png";
    private static String sandstormNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/9f3dffa46964426992c2352370fb6fc6.png";
    private static String fogDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/21191e4ae2004caea21f5477c358c051.png";
    private static String fogNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/70b794d8e00e4b3e9970eea36cd9946a.png";
    private static String snowDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/f1b1e2a3e49740dc807c525f653e1990.png";
    private static String snowNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/54ba0e9fe47d42f7b045ba28de0c0159.png";
    private static String shadeDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/460c4fe915a54872880b88261ae10cc7.png";
    private static String shadeNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/db5766ec665943d389cef48d08237156.png";
    private static String rainDayImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/64ce61f8c9df4922bb14485ac86cbfd2.png";
    private static String rainNightImageUrl = "https://img.cdn.example/0p9YEwFUbtbmo810/20200811/200d5e79b3754823b56d2870d06c0ae1.png";

    /**
     * In-memory copy of weather_path.json. readWeatherPath loads it lazily and only once.
     * getPathFromJson overwrites its day and night names, and saveWeatherJsonFile writes it back.
     * Every access runs inside a static synchronized method, so lookups, edits and writes cannot
     * interleave.
     */
    private static JSONObject weatherJson;

    /**
     * 初始化天气背景
     */
    public static void initWeatherDir() {
        // mkdir creates one level only. This works because the files directory itself already
        // exists.
        String weatherPath = AgentApplication.getContext().getFilesDir().getPath() + "/weather";
        File file = new File(weatherPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        file = new File(weatherPath + "/weather_path.json");
        // The asset default is copied only when no map exists yet, so names recorded by earlier
        // downloads survive later calls.
        if (!file.exists()) {
            copyDefaultWeatherJson(file);
        }
    }

    /**
     * 加载天气背景图片
     * @param weatherCardData
     * @param weatherType
     * @param resultText
     * @param weatherImageUrl
     * @param horizontalWeatherImageUrl
     */
    public static void loadWeatherBackground(WeatherCardData weatherCardData, int weatherType, String resultText, String weatherImageUrl, String horizontalWeatherImageUrl) {
        // Placeholder colours, portrait url and horizontal url are set before any cache check. On
        // a phone, the horizontal url stays equal to weatherImageUrl because only the pad branch
        // changes it.
        LogUtils.d(TAG, "getWeatherBackgroundBitmap");
        String url = weatherImageUrl;
        // weatherType 1 selects the night variant everywhere in this class; any other value
        // selects day.
        weatherCardData.setPlaceHolderColor(getBackgroundColors(weatherCardData.getmWeatherInfo().getIcon(), weatherType));
        weatherCardData.setBackgroundUrl(url);
        weatherCardData.setHorizontalBackgroundUrl(url);

        String weatherPath = AgentApplication.getContext().getFilesDir().getPath() + "/weather";
        File weatherFile = new File(weatherPath);
        if (!weatherFile.exists() || !weatherFile.isDirectory()) {
            weatherFile.mkdir();
        }

        boolean isPad = DeviceUtils.isTablet();
        String[] backgroundPaths;
        String backgroundPathNormal = "";
        String backgroundPathLandscape = "";
        // This lookup also records the portrait url's file name in weatherJson, so the map points
        // at the new image even before it is downloaded.
        backgroundPaths = getBackgroundPaths(weatherCardData.getmWeatherInfo().getIcon(), weatherType, isPad, weatherImageUrl);
        backgroundPathNormal = backgroundPaths[0];
        if (isPad) {
            // Pad images live in their own subdirectory, so a phone file and a pad file with the
            // same name never clash.
            weatherPath = weatherPath + "/pad";
            // The landscape slot is looked up again with the horizontal url so that its entry is
            // updated too. The lookup inside getBackgroundPaths passed null, which reads the
            // landscape slot without changing it.
            if (backgroundPaths != null && backgroundPaths.length > 1) {
                backgroundPathLandscape = getBackgroundPath(weatherCardData.getmWeatherInfo().getIcon(), weatherType, true, horizontalWeatherImageUrl);
            }
        }
        LogUtils.d(TAG, "backgroundPathNormal : " + backgroundPathNormal);
        LogUtils.d(TAG, "backgroundPathLandscape : " + backgroundPathLandscape);

        File weatherPathFile = new File(weatherPath);
        File normalBackgroundFile = new File(weatherPath + "/" + backgroundPathNormal);
        File landscapeBackgroundFile = new File(weatherPath + "/" + backgroundPathLandscape);
        if (!weatherPathFile.exists() || !weatherPathFile.isDirectory()) {
            weatherPathFile.mkdir();
        }
        // Checked again after mkdir, because creating the directory may fail; in that case nothing
        // below runs and no card is requested.
        if (weatherPathFile.exists() && weatherPathFile.isDirectory()) {
            // file name of the url as passed in, taken before any fallback url is chosen
            String urlFileName = getFileNameFromUrl(url);
            if (isPad) {
                // The cached file is used only if it exists and its name equals the file name of
                // the requested url. If no url was given, any existing cached file is accepted.
                if (normalBackgroundFile.exists() && !normalBackgroundFile.isDirectory() && (TextUtils.equals(backgroundPathNormal, urlFileName) || TextUtils.isEmpty(url))) {
                    weatherCardData.setBackgroundLocalPath(weatherPath + "/" + backgroundPathNormal);
                } else {
                    weatherCardData.setBackgroundUrl(url);
                }
                // Example: the map held "a.png" and the url ends in "b.png". The lookup returned
                // "a.png", the names differ, so the card uses the url and b.png is fetched into
                // this directory. On the next call the lookup returns "b.png", the file exists,
                // and the local path is used with no download.
                if (!TextUtils.equals(backgroundPathNormal, urlFileName)) {
                    if (!weatherPathFile.exists()) {
                        weatherPathFile.mkdir();
                    }
                    downloadImage(url, weatherPath + "/" + urlFileName);
                }

                url = horizontalWeatherImageUrl;
                if (landscapeBackgroundFile.exists() && !landscapeBackgroundFile.isDirectory() && (TextUtils.equals(backgroundPathLandscape, getFileNameFromUrl(url)) || TextUtils.isEmpty(url))) {
                    weatherCardData.setHorizontalBackgroundLocalPath(weatherPath + "/" + backgroundPathLandscape);
                } else {
                    weatherCardData.setHorizontalBackgroundUrl(url);
                }
                if (!TextUtils.equals(backgroundPathLandscape, getFileNameFromUrl(url))) {
                    if (!weatherPathFile.exists()) {
                        weatherPathFile.mkdir();
                    }
                    downloadImage(url, weatherPath + "/" + getFileNameFromUrl(url));
                }
                LogUtils.d(TAG, "weatherCardData : " + weatherCardData.getHorizontalBackgroundUrl());
                LogUtils.d(TAG, "weatherCardData : " + weatherCardData.getBackgroundUrl());
                LogUtils.d(TAG, "weatherCardData : " + weatherCardData.getHorizontalBackgroundLocalPath());
                LogUtils.d(TAG, "weatherCardData : " + weatherCardData.getBackgroundLocalPath());

                // On a pad the speech text, card and success response are sent only after both
                // orientations are decided. The downloads started above run asynchronously, so
                // this card still shows the remote url for any image that was not yet cached.
                EventDispatcher.getInstance().requestNlg(resultText, true);
                EventDispatcher.getInstance().requestCardView(weatherCardData);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                // Same cache test as the pad branch. Here the card is dispatched inside each
                // branch, before the download below is started.
                if (normalBackgroundFile.exists() && !normalBackgroundFile.isDirectory() && (TextUtils.equals(backgroundPathNormal, urlFileName) || TextUtils.isEmpty(url))) {
                    weatherCardData.setBackgroundLocalPath(weatherPath + "/" + backgroundPathNormal);
                    EventDispatcher.getInstance().requestNlg(resultText, true);
                    EventDispatcher.getInstance().requestCardView(weatherCardData);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    // With no url given and no matching cached file, a built-in remote image for
                    // the weather state and time of day is used instead. For an unknown state this
                    // fallback is an empty string.
                    if (TextUtils.isEmpty(url)) {
                        url = getBackgroundUrl(weatherCardData.getmWeatherInfo().getIcon(), weatherType);
                    }
                    weatherCardData.setBackgroundUrl(url);
                    EventDispatcher.getInstance().requestNlg(resultText, true);
                    EventDispatcher.getInstance().requestCardView(weatherCardData);
                    EventDispatcher.getInstance().onRespone("success");
                }
                // The download runs after the card is dispatched, so the new file only helps later
                // calls, once the map has been saved.
                if (!TextUtils.equals(backgroundPathNormal, urlFileName)) {
                    if (!weatherPathFile.exists()) {
                        weatherPathFile.mkdir();
                    }
                    downloadImage(url, weatherPath + "/" + urlFileName);
                }
            }
        }
    }
    /**
     * 根据天气状态码和天气状态日出日落时间获取对应日夜图片URL地址
     */
    public static String getBackgroundUrl(int state, int weatherType) {
        String url = "";
        switch (state) {
            case 0: // 晴
                if (weatherType == 1) {
                    url = sunNightImageUrl;
                } else {
                    url = sunDayImageUrl;
                }
                break;
            case 1: // 多云
                if (weatherType == 1) {
                    url = cloudyNightImageUrl;
                } else {
                    url = cloudyDayImageUrl;
                }
                break;
            case 2: // 阴
                if (weatherType == 1) {
                    url = shadeNightImageUrl;
                } else {
                    url = shadeDayImageUrl;
                }
                break;
            case 3: // 雷阵雨
            case 4: // 雷阵雨伴有冰雹
                if (weatherType == 1) {
                    url = thunderNightImageUrl;
                } else {
                    url = thunderDayImageUrl;
                }
                break;
            case 5: // 小雨
            case 6: // 大雨
            case 9: // 雨夹雪
            case 10: // 冻雨
                if (weatherType == 1) {
                    url = rainNightImageUrl;
                } else {
                    url = rainDayImageUrl;
                }
                break;
            case 7: // 小雪
            case 8: // 大雪
            case 11: // 冻雪
                if (weatherType == 1) {
                    url = snowNightImageUrl;
                } else {
                    url = snowDayImageUrl;
                }
                break;
            case 12: // 雾
                if (weatherType == 1) {
                    url = fogNightImageUrl;
                } else {
                    url = fogDayImageUrl;
                }
                break;
            case 13: // 沙尘
            case 14: // 扬尘
                if (weatherType == 1) {
                    url = sandstormNightImageUrl;
                } else {
                    url = sandstormDayImageUrl;
                }
                break;
            default:
                url = "";
        }
        return url;
    }

    /**
     * 根据天气状态码和天气状态日出日落时间获取默认背景颜色
     */
    public static int[] getBackgroundColors(int state, int weatherType) {
        int[] colors;
        switch (state) {
            case 0: // 晴
                if (weatherType == 1) {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_sun_night_start_color), AgentApplication.getContext().getColor(R.color.weather_sun_night_end_color)};
                } else {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_sun_day_start_color), AgentApplication.getContext().getColor(R.color.weather_sun_day_end_color)};
                }
                break;
            case 1: // 多云
                if (weatherType == 1) {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_cloudy_night_start_color), AgentApplication.getContext().getColor(R.color.weather_cloudy_night_end_color)};
                } else {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_cloudy_day_start_color), AgentApplication.getContext().getColor(R.color.weather_cloudy_day_end_color)};
                }
                break;
            case 5: // 小雨
            case 6: // 大雨
            case 9: // 雨夹雪
            case 10: // 冻雨
            case 2: // 阴
            case 3: // 雷阵雨
            case 4: // 雷阵雨伴有冰雹
                if (weatherType == 1) {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_shade_night_start_color), AgentApplication.getContext().getColor(R.color.weather_shade_night_end_color)};
                } else {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_shade_day_start_color), AgentApplication.getContext().getColor(R.color.weather_shade_day_end_color)};
                }
                break;
            case 7: // 小雪
            case 8: // 大雪
            case 11: // 冻雪
                if (weatherType == 1) {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_snow_night_start_color), AgentApplication.getContext().getColor(R.color.weather_snow_night_end_color)};
                } else {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_snow_day_start_color), AgentApplication.getContext().getColor(R.color.weather_snow_day_end_color)};
                }
                break;
            case 12: // 雾
                if (weatherType == 1) {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_fog_night_start_color), AgentApplication.getContext().getColor(R.color.weather_fog_night_end_color)};
                } else {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_fog_day_start_color), AgentApplication.getContext().getColor(R.color.weather_fog_day_end_color)};
                }
                break;
            case 13: // 沙尘
            case 14: // 扬尘
                if (weatherType == 1) {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_sandstorm_night_start_color), AgentApplication.getContext().getColor(R.color.weather_sandstorm_night_end_color)};
                } else {
                    colors = new int[]{AgentApplication.getContext().getColor(R.color.weather_sandstorm_day_start_color), AgentApplication.getContext().getColor(R.color.weather_sandstorm_day_end_color)};
                }
                break;
            default:
                colors = new int[]{AgentApplication.getContext().getColor(R.color.color_black)};
        }
        return colors;
    }

    /**
     * 使用url的资源路径作为图片缓存路径
     * @param url
     * @return
     */
    private static String getFileNameFromUrl(String url) {
        // Null or empty input gives "", which callers treat as having no url.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Keeps everything after the last slash. For ".../x/b.png" it returns "b.png"; a url with
        // no slash is returned whole because lastIndexOf gives -1.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * 作为键值
     * @param weatherType
     * @param backgroundUrl
     * @return
     */
    public static String[] getBackgroundPaths(int iconId, int weatherType, boolean isPad, String backgroundUrl) {
        LogUtils.d(TAG, "getWeatherBackgroundPath");
        String[] backgroundPath = new String[2];
        if (isPad) {
            backgroundPath[0] = getBackgroundPath(iconId, weatherType, false, backgroundUrl);
            backgroundPath[1] = getBackgroundPath(iconId, weatherType, true, null);
        } else {
            backgroundPath[0] = getBackgroundPath(iconId, weatherType, false, backgroundUrl);
        }
        return backgroundPath;
    }

    /**
     * 作为键值
     * @param weatherType
     * @param backgroundUrl
     * @return
     */
    private static String getBackgroundPath(int iconId, int weatherType, boolean isLandScope, String backgroundUrl) {
        String weatherPath = AgentApplication.getContext().getFilesDir().getPath() + "/weather";
        File jsonFile = new File(weatherPath + "/weather_path.json");
        if (!jsonFile.exists()) {
            return getDefaultImageName(iconId, weatherType, isLandScope);
        } else {
            return readWeatherPath(jsonFile, iconId, weatherType, isLandScope, backgroundUrl);
        }
    }

    /**
     * 从客户端获取背景图片文件名
     * @param iconId
     * @param weatherType
     * @return
     */
    private static String getDefaultImageName(int iconId, int weatherType, boolean isLandScope) {
        String imageName = "";
        String landscape="";
        if (isLandScope){
            landscape="landscape-";
        }
        switch (iconId) {
            case 0: // 晴
                if (weatherType == 1) {
                    imageName = landscape+"sun-night.png";
                } else {
                    imageName = landscape+"sun.png";
                }
                break;
            case 1: // 多云
                if (weatherType == 1) {
                    imageName = landscape+"clude-night.png";
                } else {
                    imageName = landscape+"clude.png";
                }
                break;
            case 2: // 阴
                if (weatherType == 1) {
                    imageName = landscape+"shade-night.png";
                } else {
                    imageName = landscape+"shade.png";
                }
                break;
            case 3: // 雷阵雨
            case 4: // 雷阵雨伴有冰雹
                if (weatherType == 1) {
                    imageName = landscape+"thunder-night.png";
                } else {
                    imageName = landscape+"thunder.png";
                }
                break;
            case 5: // 小雨
            case 6: // 大雨
            case 9: // 雨夹雪
            case 10: // 冻雨
                if (weatherType == 1) {
                    imageName = landscape+"rain-night.png";
                } else {
                    imageName = landscape+"rain.png";
                }
                break;
            case 7: // 小雪
            case 8: // 大雪
            case 11: // 冻雪
                if (weatherType == 1) {
                    imageName = landscape+"snow-night.png";
                } else {
                    imageName = landscape+"snow.png";
                }
                break;
            case 12: // 雾
                if (weatherType == 1) {
                    imageName = landscape+"fog-night.png";
                } else {
                    imageName = landscape+"fog.png";
                }
                break;
            case 13: // 沙尘
            case 14: // 扬尘
                if (weatherType == 1) {
                    imageName = landscape+"sandstorm-night.png";
                } else {
                    imageName = landscape+"sandstorm.png";
                }
                break;
            default:
                imageName = "";
        }
        return imageName;
    }

    /**
     * Streams url into filePath plus ".temp" and renames it to filePath once the copy ends, so the
     * final name appears only after the copy. A success saves weatherJson; a failure deletes
     * the temp file.
     */
    private static void downloadImage(String url, String filePath) {
        LogUtils.i(TAG, "downloadImageResource : " + url + " , " + filePath);
        final String tempPath = filePath + ".temp";//生成临时文件路径
        // subscribeOn moves the request and the file write to the IO scheduler. With no observeOn,
        // both callbacks also run there, so saveWeatherJsonFile is called off the caller's thread.
        ApiClient.getInstance().getApiService().downloadFile(url)
                .map(responseBody -> saveResponseBody(tempPath, responseBody))//把临时文件写入缓存文件夹并命名，例如abc.zip.temp
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .subscribe(success -> onDownloadSuccess(success),
                        throwable -> onDownloadFailure(tempPath, throwable));
    }

    /**
     * Rethrows a copy error after deleting the temp file, so onDownloadFailure runs;
     * renameTempFile in finally then finds no temp file and does nothing.
     */
    private static Boolean saveResponseBody(String tempPath, ResponseBody responseBody) throws Exception {
        LogUtils.i(TAG, "downloadImageResource onSuccess");
        // Throwing here sends the stream to onDownloadFailure, which removes any temp file.
        if (responseBody == null) {
            throw new IllegalArgumentException("responseBody is null");
        }
        File file = new File(tempPath);
        // Creates the temp file if needed. A FileOutputStream opened without append truncates any
        // leftover temp file from an earlier attempt.
        if (!file.exists() || file.isDirectory()) {
            file.createNewFile();
        }
        FileOutputStream fos = null;
        InputStream inputStream = responseBody.byteStream();
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            file.delete();
            throw e;
        } finally {
            // Runs on success too, which is how the finished temp file gets its final name. It
            // runs before the streams are closed because it sits first in the finally block.
            renameTempFile(tempPath);
            responseBody.close();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * The Boolean is ignored. Any successful download persists the whole in-memory map, including
     * names recorded by other lookups since the last save.
     */
    private static void onDownloadSuccess(Boolean success) throws Exception {
        LogUtils.i(TAG, "downloadImageResource onSuccess");
        saveWeatherJsonFile();
    }

    /**
     * Receives the temp path from downloadImage, so a failed download removes only the partial
     * temp file and keeps any image already stored under the final name.
     */
    private static void onDownloadFailure(String tempPath, Throwable throwable) throws Exception {
        LogUtils.i(TAG, "downloadImageResource onFailure : " + throwable.getMessage());
        File file = new File(tempPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns epoch milliseconds in the default time zone, or -1 when the text does not match the
     * pattern. A new SimpleDateFormat is built on every call, so concurrent callers never share a
     * formatter.
     */
    public static long parseTimeToMillis(String timeString, String formater) {
        SimpleDateFormat sdf = new SimpleDateFormat(formater, Locale.getDefault());
        Date date = new Date();
        try {
            date = sdf.parse(timeString);
        } catch (ParseException e) {
            return -1;
        }
        return date.getTime();
    }

    /**
     * The long is autoboxed and formatted with the default locale and time zone.
     */
    public static String formatTime(long largeTimestamp, String formater) {
        SimpleDateFormat sdf = new SimpleDateFormat(formater, Locale.getDefault());
        return sdf.format(largeTimestamp);
    }

    /**
     * Parses with the first pattern and formats with the second. A parse failure is not reported:
     * the -1 from parseTimeToMillis is formatted as the instant one millisecond before the epoch.
     */
    public static String convertDateFormat(String date, String formater1, String formater2) {
        String convertDate;
        long millis = parseTimeToMillis(date, formater1);
        convertDate = formatTime(millis, formater2);
        return convertDate;
    }

    /**
     * @param id时间范围左闭右闭
     * @return0 左右区间之内
     * 1 不在区间之内
     */
    public static int isInTimeRange(String id, String left, String right) {
        // Any empty argument counts as inside the range, so callers get 0 rather than 1 when data
        // is missing.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(left) || TextUtils.isEmpty(right)) {
            return 0;
        }
        // Plain string comparison, inclusive at both ends. It matches time order only for
        // fixed-width, zero-padded text of the same pattern: "09:00" against "08:00" to "18:00"
        // gives 0, while "19:00" gives 1.
        if (id.compareTo(left) >= 0 && id.compareTo(right) <= 0) {
            return 0;
        }

        return 1;
    }

    public static void queryWeather(String resultText) {
        SmartVoiceManager.getInstance().isSpeaking();
        SmartVoiceManager.getInstance().onRecognizeType(1);
        // When the weather app is missing, the result card is cleared and any command other than
        // "client.confirm" makes handleWeatherCommand show the install prompt.
        if (!AppSelectUtil.isAppInstalled(AgentApplication.getContext(), "com.vivo.weather")) {
            FloatWindowManager.getInstance().clearResultCard();
            handleWeatherCommand("weather.weather_install");
        } else {
            // With a result text, an open-url payload carrying a reminder is sent, its session id
            // cleared and full-screen animation flagged. Without one, the weather app is launched
            // directly in a fresh task.
            if (!TextUtils.isEmpty(resultText)) {
                VerticalsPayload payload = PayloadBuilder.buildOpenUrlWithRemind(resultText, AgentApplication.getContext().getString(R.string.weather));
                payload.setSessionId("");
                PayloadSender.dispatch((VivoPayload) payload);
                FullScreenStateHolder.getInstance().setAnimating(true);
            } else {
                Intent intent = AgentApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.vivo.weather");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildIntentPayload(intent, null, AgentApplication.getContext().getString(R.string.weather)));
            }
            // The scene is reported only when the weather app is installed.
            DataReportUtil.getInstance().reportVerticalScene(true, -1, 4405, null);
        }
    }

    public static void handleWeatherCommand(String command) {
        // "client.confirm" is the confirmed answer to the install prompt. Installation starts
        // first; if the screen is locked, an unlock request is made and the user is told to
        // continue. The minimised float window is then hidden with a zero delay.
        if ("client.confirm".equals(command)) {
            installWeatherApp();
            if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                SystemSettingsHelper.requestUnlock();
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.setting_unlock_continue), true);
            } else {
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.weather_app_intall), true);
            }
            EventDispatcher.getInstance().onRespone("success");
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        } else {
            // Any other command builds a two-choice card with download and cancel texts. The
            // command string goes into the card's slot map built by buildCard, and the card is
            // requested before the speech text and the response.
            String resultText = AgentApplication.getContext().getString(R.string.weather_app_uninstall);
            String cancelText = AgentApplication.getContext().getString(R.string.cancel);
            String dialogText = AgentApplication.getContext().getString(R.string.app_download);

            Map<String, String> userSlot = ReportParams.CardParams.buildCard(command, "com.vivo.agent", "", 0, dialogText, cancelText);
            SelectCardData selectCardData = new SelectCardData(resultText, cancelText, dialogText);
            selectCardData.setSlot(userSlot);

            EventDispatcher.getInstance().requestCardView(selectCardData, userSlot);

            EventDispatcher.getInstance().requestNlg(resultText, true);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    /**
     * 安装天气
     */
    private static void installWeatherApp() {
        // Opens a package-installer view for an APK on the system partition. startActivitySafely
        // is used rather than a direct start.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri data = Uri.fromFile(new File("/system/custom/app/BBKWeather/BBKWeather.apk"));
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
    }

    /**
     * 保存天气背景图数据json文件
     */
    private static synchronized void saveWeatherJsonFile() {
        String weatherPath = AgentApplication.getContext().getFilesDir().getPath() + "/weather";
        File jsonFile = new File(weatherPath + "/weather_path.json");
        // Only an existing map is rewritten, so a map deleted after a failed write is not
        // recreated here; initWeatherDir copies the asset default again. Being static
        // synchronized, the write shares the class lock with readWeatherPath, so the JSON text
        // cannot change while it is written.
        if (jsonFile.exists()) {
            FileWriter writer = null;
            try {
                jsonFile.createNewFile();
                writer = new FileWriter(jsonFile);
                writer.write(weatherJson.toString());
                writer.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "updateWeatherJsonFile error ", e);
                // A failed write deletes the file rather than keeping it half written.
                // getBackgroundPath then uses the default names until the map is restored.
                if (jsonFile.exists()) {
                    jsonFile.delete();
                }
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * copy default weather json file
     */
    private static void copyDefaultWeatherJson(File jsonFile) {
        Context mContext = AgentApplication.getContext();
        //打开assets中的默认json文件
        InputStream inputStream = null;
        try {
            // AssetManager.open signals a missing asset with an exception, which the outer catch
            // handles by deleting any created file.
            inputStream = mContext.getAssets().open("weather_path.json");
            if (inputStream == null) {
                return;
            }
            jsonFile.createNewFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(jsonFile);
                //文件流写到本地
                byte[] buffer = new byte[1024 * 1024 * 10];
                int read = 0;
                while ((read = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "copy file error ", e);
                jsonFile.delete();
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly((Closeable) fos);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "open file error ", e);
            if (jsonFile != null && jsonFile.exists()) {
                jsonFile.delete();
            }
        }
    }

    /**
     * 根据天气状态码和天气状态日出日落时间从json文件中获取图片URL地址
     */
    private static synchronized String readWeatherPath(File jsonFile, int state, int weatherType, boolean isLandscape, String url) {
        try {
            // The file is read only on the first call; later lookups use the cached object and its
            // edits. Lines are joined without separators, which JSON parsing tolerates. A read
            // error leaves partial text, and a parse failure keeps weatherJson null so the next
            // call retries.
            if (weatherJson == null) {
                String path = "";
                StringBuilder stringBuilder = new StringBuilder();
                FileInputStream fis = null;
                BufferedReader br = null;
                try {
                    fis = new FileInputStream(jsonFile);
                    br = new BufferedReader(new InputStreamReader(fis));
                    while ((path = br.readLine()) != null) {
                        stringBuilder.append(path);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "getFileString error " + e);
                } finally {
                    IoUtils.closeQuietly(fis);
                }
                weatherJson = new JSONObject(stringBuilder.toString());
            }
            // States map to the same eight groups as getBackgroundUrl, keyed by the first state of
            // each group, so the JSON needs only the keys "0","1","2","3","5","7","12" and "13". A
            // missing key throws JSONException and returns "".
            switch (state) {
                case 0: // 晴
                    return getPathFromJson(weatherJson.getJSONObject("0"), weatherType, isLandscape, url);
                case 1: // 多云
                    return getPathFromJson(weatherJson.getJSONObject("1"), weatherType, isLandscape, url);
                case 2: // 阴
                    return getPathFromJson(weatherJson.getJSONObject("2"), weatherType, isLandscape, url);
                case 3: // 雷阵雨
                case 4: // 雷阵雨伴有冰雹
                    return getPathFromJson(weatherJson.getJSONObject("3"), weatherType, isLandscape, url);
                case 5: // 小雨
                case 6: // 大雨
                case 9: // 雨夹雪
                case 10: // 冻雨
                    return getPathFromJson(weatherJson.getJSONObject("5"), weatherType, isLandscape, url);
                case 7: // 小雪
                case 8: // 大雪
                case 11: // 冻雪
                    return getPathFromJson(weatherJson.getJSONObject("7"), weatherType, isLandscape, url);
                case 12: // 雾
                    return getPathFromJson(weatherJson.getJSONObject("12"), weatherType, isLandscape, url);
                case 13: // 沙尘
                case 14: // 扬尘
                    return getPathFromJson(weatherJson.getJSONObject("13"), weatherType, isLandscape, url);
                default:
                    return "";
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "toJson error " + e);
        }
        return "";
    }

    /**
     * 根据天气状态码和天气状态日出日落时间从json文件中获取图片URL地址
     */
    private static String getPathFromJson(JSONObject jsonObject, int weatherType, boolean isLandscape, String url) {
        // The JSON entry is expected to hold a "phone" object and a "pad" object, each with "day"
        // and "night" names, with an optional "landscape" object inside "pad". The method returns
        // the name stored before the call, then replaces it with the url's file name when that
        // name is non-empty.
        boolean isPad = DeviceUtils.isTablet();
        String path = "";
        try {
            String fileName = getFileNameFromUrl(url);
            if (isPad) {
                jsonObject = jsonObject.getJSONObject("pad");
                // A pad entry without a landscape object makes a landscape lookup read the
                // portrait day or night key without changing it.
                if (isLandscape && jsonObject.has("landscape")) {
                    jsonObject = jsonObject.getJSONObject("landscape");
                    if (weatherType == 1) {
                        path = jsonObject.getString("night");
                        if (!TextUtils.isEmpty(fileName)) {
                            jsonObject.put("night", fileName);
                        }
                    } else {
                        path = jsonObject.getString("day");
                        if (!TextUtils.isEmpty(fileName)) {
                            jsonObject.put("day", fileName);
                        }
                    }
                } else {
                    if (weatherType == 1) {
                        path = jsonObject.getString("night");
                        if (!TextUtils.isEmpty(fileName) && !isLandscape) {
                            jsonObject.put("night", fileName);
                        }
                    } else {
                        path = jsonObject.getString("day");
                        if (!TextUtils.isEmpty(fileName) && !isLandscape) {
                            jsonObject.put("day", fileName);
                        }
                    }
                }
            } else {
                // On a phone there is no orientation split: a landscape request reads and updates
                // the same day or night key as a portrait one.
                jsonObject = jsonObject.getJSONObject("phone");
                if (weatherType == 1) {
                    path = jsonObject.getString("night");
                    if (!TextUtils.isEmpty(fileName)) {
                        jsonObject.put("night", fileName);
                    }
                } else {
                    path = jsonObject.getString("day");
                    if (!TextUtils.isEmpty(fileName)) {
                        jsonObject.put("day", fileName);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "getJSONFilePath error " + e);
        }
        return path;
    }

    /**
     * 修改文件名称 *
     * @return  如果返回false,说明失败
     */
    private static boolean renameTempFile(String tempPath) {
        File file2 = new File(tempPath);//"a.zip.temp"文件
        if (!file2.exists()) {
            return false;
        }
        String file2String = file2.getAbsolutePath();
        // Drops the last five characters, the ".temp" suffix added by downloadImage, so
        // "b.png.temp" becomes "b.png".
        String newFileName = file2String.substring(0, file2String.length() - 5);//截取文件路径及文件名
        File newFile = new File(newFileName);//生成新文件名"a.zip"的文件
        // An existing final file is never replaced. The rename is skipped and false is returned,
        // leaving the temp file in place.
        if (newFile.exists()) {
            return false;
        }
        return file2.renameTo(newFile);//将"a.zip.temp"文件重命名为"a.zip"
    }

    /**
     * Only clear and cloudy have separate day and night icons; every other state ignores
     * weatherType. Any state outside 0 to 14 returns -1, which is not a valid drawable id.
     */
    public static int getWeatherIconRes(int icon, int weatherType) {
        switch (icon) {
            case 0: // 晴
                if (weatherType == 1) {
                    return R.drawable.ic_s_sun_night;
                } else {
                    return R.drawable.ic_s_sun;
                }
            case 1: // 多云
                if (weatherType == 1) {
                    return R.drawable.ic_s_cloudy_night;
                } else {
                    return R.drawable.ic_s_cloudy;
                }
            case 2: // 阴
                return R.drawable.ic_s_shade;
            case 3: // 雷阵雨
                return R.drawable.ic_s_thundershower;
            case 4: // 雷阵雨伴有冰雹
                return R.drawable.ic_s_hail;
            case 5: // 小雨
                return R.drawable.ic_s_rain_small;
            case 6: // 大雨
                return R.drawable.ic_s_rain_big;
            case 7: // 小雪
                return R.drawable.ic_s_snow_small;
            case 8: // 大雪
                return R.drawable.ic_s_snow_big;
            case 9: // 雨夹雪
                return R.drawable.ic_s_sleet;
            case 10: // 冻雨
                return R.drawable.ic_s_frezzing_rain;
            case 11: // 冻雪
                return R.drawable.ic_s_snow_ice;
            case 12: // 雾
                return R.drawable.ic_s_fog;
            case 13: // 沙尘
                return R.drawable.ic_s_sandstorm;
            case 14: // 扬尘
                return R.drawable.ic_s_flyash;
            default:
                return -1;
        }
    }

    /**
     * Returns the Chinese label for states 0 to 14, or an empty string for any other value.
     */
    public static String getWeatherDescription(int icon) {
        String description = "";
        switch (icon) {
            case 0: // 晴
                description = "晴";
                break;
            case 1: // 多云
                description = "多云";
                break;
            case 2: // 阴
                description = "阴";
                break;
            case 3: // 雷阵雨
                description = "雷阵雨";
                break;
            case 4: // 雷阵雨伴有冰雹
                description = "雷阵雨伴有冰雹";
                break;
            case 5: // 小雨
                description = "小雨";
                break;
            case 6: // 大雨
                description = "大雨";
                break;
            case 7: // 小雪
                description = "小雪";
                break;
            case 8: // 大雪
                description = "大雪";
                break;
            case 9: // 雨夹雪
                description = "雨夹雪";
                break;
            case 10: // 冻雨
                description = "冻雨";
                break;
            case 11: // 冻雪
                description = "冻雪";
                break;
            case 12: // 雾
                description = "雾";
                break;
            case 13: // 沙尘
                description = "沙尘";
                break;
            case 14: // 扬尘
                description = "扬尘";
                break;
            default:
                description = "";
        }
        return description;
    }
}
