/*
 * Decides whether voice commands for two map apps and one music app can be handled directly by
 * those apps or through the assistant's actor plugins. Answers come from a boolean in the
 * installed app's manifest metadata, a boolean in the metadata of the plugin archive at
 * ActorPluginManager.getPluginFilePath, and the installed version code. The map support checks try
 * the installed app first and fall back to the plugin flag. Lookup failures are logged and count
 * as unsupported, or as -1 for a version code.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.executor.actor.ActorPluginManager;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;

import java.util.Map;

public class MusicSourceUtils {

    private static String gaodeMapPackage = "com.autonavi.minimap";
    private static String baiduMapPackage = "com.baidu.BaiduMap";
    private static String qqMusicPackage = "com.tencent.qqmusic";

    /**
     * Only the two map package names are recognized; any other value, null included, returns
     * false.
     */
    public static boolean isMapSupported(String appName) {
        boolean isSupport = false;
        if (baiduMapPackage.equals(appName)) {
            isSupport = isBaiduMapInstallSupported();
        } else if (gaodeMapPackage.equals(appName)) {
            isSupport = isGaodeMapInstallSupported();
        }
        return isSupport;
    }

    /**
     * True only when the "app" slot names the music package, that actor plugin sets
     * "support_api_excute", and the action and slots pass one of the four rules below; a null item
     * or anything else gives false.
     */
    public static boolean isQQMusicSupported(LocalSceneItem item) {
        if (item == null) {
            return false;
        }

        String action = item.getAction();
        Map<String, String> slots = item.getSlot();
        // A null slot map throws here and is caught, so it also yields false after logging.
        try {
            String app = slots.get("app");
            if (qqMusicPackage.equals(app)) {
                if (MusicSourceUtils.getActorMetaDataBoolean("qqmusic", "support_api_excute")) {
                    // For "music.play_music" the type must not be mv, radio_station, album,
                    // billboard or song_list, and a create or collect song-list category passes
                    // only with empty content. Example: category "create_song_list" with empty
                    // content passes; with content "x" it fails.
                    if ("music.play_music".equals(action) &&
                            !"mv".equals(slots.get("type")) && !"radio_station".equals(slots.get("type")) && !"album".equals(slots.get("type")) && !"billboard".equals(slots.get("type"))
                            && (!"create_song_list".equals(slots.get("category_first")) || TextUtils.isEmpty(slots.get("content")))
                            && (!"collect_song_list".equals(slots.get("category_first")) || TextUtils.isEmpty(slots.get("content")))
                            && !"song_list".equals(slots.get("type")) && !"billboard".equals(slots.get("type"))) {
                        return true;
                    } else if ("music.play_music_list".equals(action) && !"create_song_list".equals(slots.get("music_list")) && !"collect_song_list".equals(slots.get("music_list"))
                            && !"recent_play".equals(slots.get("music_list")) && !"new_start".equals(slots.get("music_list"))
                            && !"already_bought_music".equals(slots.get("music_list"))) {
                        // "music.play_music_list" passes unless music_list names one of the five
                        // listed personal lists, such as "recent_play".
                        return true;
                    } else if ("music.switch_mode".equals(action)) {
                        return true;
                    } else if ("music.collect_music".equals(action) && "song".equals(slots.get("type")) && TextUtils.isEmpty(slots.get("singer")) && TextUtils.isEmpty(slots.get("song_name"))) {
                        // Collecting passes only for type "song" with both singer and song_name
                        // empty.
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.d("ScreenExcuteUtils", "e = " + e);
        }

        // Every unsupported case ends here.
        LogUtils2.d("ScreenExcuteUtils", "isQQMusicSupport " + action);
        return false;
    }

    public static boolean isSpecialMusicAction(String action) {
        return "music.search_accompaniment".equals(action) || "music.we_sing".equals(action) || "music.sign_in".equals(action);
    }

    /**
     * 判断百度地图是否支持，目标版本需设置meta-data
     */
    public static boolean isBaiduMapInstallSupported() {
        // An app that is not installed is unsupported without reading metadata or version.
        boolean isSupport = false;
        if (AppSelectUtil.isAppInstalled(AgentApplication.getContext(), baiduMapPackage)) {
            isSupport = MusicSourceUtils.getMetaDataBoolean(baiduMapPackage, "HasAdaptedLockScreenNavigation");
            // Version code exactly 920 counts as supported even without the metadata flag; any
            // other code keeps the flag's value.
            if (getAppVersionCode(AgentApplication.getContext(), baiduMapPackage) == 920) {
                isSupport = true;
            }
        }
        LogUtils2.i("ScreenExcuteUtils", "isInstallBaiduMapSupport: " + isSupport);
        return isSupport;
    }

    public static boolean isBaiduMapSupported() {
        boolean isSupport;

        // The plugin flag is read only when the installed app does not qualify.
        if (isBaiduMapInstallSupported()) {
            isSupport = true;
        } else {
            isSupport = MusicSourceUtils.getActorMetaDataBoolean("baidumap", "support_screen_excute");
        }

        LogUtils2.i("ScreenExcuteUtils", "isBaiduMapSupport: " + isSupport);
        return isSupport;
    }

    /**
     * 判断高德地图是否支持，目标版本需设置meta-data
     */
    public static boolean isGaodeMapInstallSupported() {
        boolean isSupport = false;
        if (AppSelectUtil.isAppInstalled(AgentApplication.getContext(), gaodeMapPackage)) {
            isSupport = getMetaDataBoolean(gaodeMapPackage, "HasAdaptedLockScreenNavigation");
            LogUtils2.i("ScreenExcuteUtils", "isInstallGaodeMapSupport: " + isSupport);
            if (!isSupport) {//目标版本未设置改meta-data，则通过版本号判断
                // Example: with no flag, version code 8049 gives false and 8050 or higher gives
                // true.
                if (getAppVersionCode(AgentApplication.getContext(), gaodeMapPackage) >= 8050) {
                    isSupport = true;
                }
            }
        }
        LogUtils2.i("ScreenExcuteUtils", "isInstallGaodeMapSupport: " + isSupport);
        return isSupport;
    }

    public static boolean isGaodeMapSupported() {
        boolean isSupport;

        if (isGaodeMapInstallSupported()) {
            isSupport = true;
        } else {
            isSupport = MusicSourceUtils.getActorMetaDataBoolean("gaode", "support_screen_excute");
        }

        LogUtils2.i("ScreenExcuteUtils", "isGaodeMapSupport: " + isSupport);
        return isSupport;
    }

    /** The map is on the screen executor's list: the assistant has its actor plugin. */
    public static boolean isBaiduMapInWhiteList() {
        // Checks only that the plugin file exists, not that it parses or sets any flag.
        return new java.io.File(ActorPluginManager.getPluginFilePath("baidumap")).exists();
    }

    public static boolean isGaodeMapInWhiteList() {
        return new java.io.File(ActorPluginManager.getPluginFilePath("gaode")).exists();
    }
    /**
     * Bundle.getBoolean returns false for a missing key, so an absent flag and a missing package
     * both give false.
     */
    public static boolean getMetaDataBoolean(String packageName, String key) {
        boolean value = false;
        try {
            ApplicationInfo app = AgentApplication.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                Bundle bundle = app.metaData;
                value = bundle.getBoolean(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.e("ScreenExcuteUtils", "", e);
        }
        LogUtils2.d("ScreenExcuteUtils", "getMetaData:pkg:" + packageName + ";key:" + key + ";value:" + value);
        return value;
    }

    public static boolean getActorMetaDataBoolean(String actorName, String flag) {
        PackageManager pm = AgentApplication.getContext().getPackageManager();
        boolean result = false;
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(ActorPluginManager.getPluginFilePath(actorName),
                    PackageManager.GET_META_DATA);
            // getPackageArchiveInfo reads the archive without installing it; a missing or
            // unparseable file yields null, and a missing metadata bundle throws and is caught,
            // both giving false.
            result = packageInfo != null ? packageInfo.applicationInfo.metaData.getBoolean(flag, false) : false;
        } catch (Exception e) {
            LogUtils2.e("ScreenExcuteUtils", "getActorMetaData", e);
        }
        return result;
    }
    /**
     * Returns -1 for a null context or a package that is not installed.
     */
    public static int getAppVersionCode(final Context context, final String packageName) {
        if (context == null) {
            return -1;
        }
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                LogUtils2.i("ScreenExcuteUtils", "getAppVersion : versionName:" + pi.versionName + ";" + "versionCode:" + pi.versionCode);
                return pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.e("ScreenExcuteUtils", "", e);
        }
        return -1;
    }
}
