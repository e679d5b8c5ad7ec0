package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.prefs.PreferenceStore;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Device checks of the upgrade flow, and its report calls.
 */
public final class DeviceUtils2 {
    private static final String TAG = "DeviceUtils2";
    private static final String APP_STORE_PACKAGE = "com.bbk.appstore";
    private static final int MIN_SILENT_BATTERY = 30;

    private DeviceUtils2() {
    }

    public static boolean isMaterialYouSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Oversea builds may not force an upgrade (levels 3 and 4).
     */
    public static boolean isOverseaLevelCompliance(AppUpdateInfo info) {
        return info != null && ConfigUtils.isOversea() && (info.level == 3 || info.level == 4);
    }

    public static boolean needsOverseaLevelCompliance(AppUpdateInfo info) {
        return isOverseaLevelCompliance(info);
    }

    /**
     * The download service runs in the foreground, which needs a context.
     */
    public static boolean isDeviceSupported(Context context) {
        return context != null;
    }

    public static boolean isAppStoreReady(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(APP_STORE_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Patch downloads need the vendor patch libraries, which this build does not have.
     */
    public static boolean isPatchV3Supported() {
        return false;
    }

    public static boolean isPatchV2Supported() {
        return false;
    }

    public static boolean isNewProgressStyle() {
        return ConfigUtils.isNewStyle();
    }

    public static boolean isSpecialDevice() {
        return false;
    }

    /**
     * Charging, or at least 30 percent left.
     */
    public static boolean isPowerEnough(Context context) {
        if (context == null) {
            return false;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return plugged != 0 || (scale > 0 && level * 100 / scale >= MIN_SILENT_BATTERY);
    }

    public static String getDeviceInfo(AppUpdateInfo info) {
        return Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + (info == null ? "" : info.getPkgName());
    }

    public static void report(String eventId, String vercode, String level, String deviceInfo, String originalLevel,
                              Map<String, String> params) {
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        map.put("vercode", vercode);
        map.put("level", level);
        map.put("device", deviceInfo);
        map.put("originalLevel", originalLevel);
        ModuleManager.getInstance().getReporter().report(eventId, map);
    }

    /**
     * Remembers when the answer that offered this download came, for the silent-install timeout.
     */
    public static void recordDownloadInfo(AppUpdateInfo info) {
        if (info == null || ModuleManager.getInstance().getContext() == null) {
            return;
        }
        if (info.silentDownloadTime == 0) {
            info.silentDownloadTime = System.currentTimeMillis();
        }
        PreferenceStore.getInstance().putLong("download_info_time", info.silentDownloadTime);
    }

    public static AppUpdateInfo loadUpdateInfo(Context context) {
        return FormatUtils.loadUpdateInfo();
    }

    public static void reportStartType(AppUpdateInfo info, int startType) {
        reportState("00023|165", info, "start_type", startType);
    }

    public static void reportSilentState(AppUpdateInfo info, int state) {
        reportState("00024|165", info, "silent_state", state);
    }

    public static void reportInfoChanged(AppUpdateInfo info, int reason) {
        reportState("00025|165", info, "info_changed", reason);
    }

    private static void reportState(String eventId, AppUpdateInfo info, String key, int value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, String.valueOf(value));
        if (info != null) {
            map.put("vercode", String.valueOf(info.vercode));
        }
        ModuleManager.getInstance().getReporter().report(eventId, map);
    }

    /**
     * What identifies an answer: the file's sha256 and the version code. Empty without a sha256.
     */
    public static String getInfoKey(AppUpdateInfo info, Context context) {
        if (info == null || TextUtils.isEmpty(info.getSha256())) {
            return "";
        }
        return info.getSha256() + ":" + info.vercode;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UpgradeLogger.error(TAG, "startActivity " + intent + " failed", e);
        }
    }
}
