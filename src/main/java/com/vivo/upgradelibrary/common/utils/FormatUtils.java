package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.prefs.PreferenceStore;
import com.vivo.upgradelibrary.common.upgrademode.install.silenttiming.SilentTimingManager;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Locale;

/**
 * Texts of the upgrade UI by their message number, sizes as text, and the saved query answer and
 * silent-install switches.
 */
public final class FormatUtils {
    private static final String TAG = "FormatUtils";
    static final String KEY_UPDATE_INFO = "update_info";
    private static final String KEY_SILENT_ENABLED = "silent_enabled";
    private static final String KEY_SILENT_TIMING_ENABLED = "silent_timing_enabled";

    public static final int MSG_TITLE = 1;
    public static final int MSG_VERSION = 5;
    public static final int MSG_SIZE = 6;
    public static final int MSG_DESC_TITLE = 4;
    public static final int MSG_IGNORE_DAYS = 9;
    public static final int MSG_BACKGROUND_DOWNLOAD = 11;
    public static final int MSG_UPGRADE_NOW = 12;
    public static final int MSG_LATER = 13;
    public static final int MSG_INSTALL_NOW = 14;
    public static final int MSG_BACK_DOWNLOAD = 18;
    public static final int MSG_QUERY_FAILED = 32;
    public static final int MSG_SERVER_FAILED = 34;
    public static final int MSG_DOWNLOAD_FAILED = 40;
    public static final int MSG_INSTALL_READY = 62;
    public static final int MSG_NETWORK_ERROR = 63;
    public static final int MSG_DOWNLOAD_STARTED = 73;
    public static final int MSG_DOWNLOADED = 75;
    public static final int MSG_CHECKED = 68;
    public static final int MSG_NOT_CHECKED = 70;
    public static final int MSG_NOT_CHECKED_STATE = 79;
    public static final int MSG_CHECK = 80;
    public static final int MSG_UNCHECK = 81;
    public static final int MSG_WINDOW_TITLE = 90;

    private static final SparseIntArray STRINGS = new SparseIntArray();

    static {
        STRINGS.put(MSG_TITLE, R.string.vivo_upgrade_msg_new_version);
        STRINGS.put(MSG_DESC_TITLE, R.string.vivo_upgrade_msg_whats_new);
        STRINGS.put(MSG_VERSION, R.string.vivo_upgrade_msg_version);
        STRINGS.put(MSG_SIZE, R.string.vivo_upgrade_msg_size);
        STRINGS.put(MSG_IGNORE_DAYS, R.string.vivo_upgrade_msg_ignore_days);
        STRINGS.put(MSG_BACKGROUND_DOWNLOAD, R.string.vivo_upgrade_msg_download_in_background);
        STRINGS.put(MSG_UPGRADE_NOW, R.string.vivo_upgrade_msg_upgrade_now);
        STRINGS.put(MSG_LATER, R.string.vivo_upgrade_msg_later);
        STRINGS.put(MSG_INSTALL_NOW, R.string.vivo_upgrade_msg_install_now);
        STRINGS.put(MSG_BACK_DOWNLOAD, R.string.vivo_upgrade_msg_download_in_background);
        STRINGS.put(MSG_QUERY_FAILED, R.string.vivo_upgrade_msg_query_failed);
        STRINGS.put(MSG_SERVER_FAILED, R.string.vivo_upgrade_msg_query_failed);
        STRINGS.put(MSG_DOWNLOAD_FAILED, R.string.vivo_upgrade_msg_download_failed);
        STRINGS.put(MSG_INSTALL_READY, R.string.vivo_upgrade_msg_install_ready);
        STRINGS.put(MSG_NETWORK_ERROR, R.string.vivo_upgrade_msg_network_error);
        STRINGS.put(MSG_DOWNLOAD_STARTED, R.string.vivo_upgrade_msg_download_started);
        STRINGS.put(MSG_DOWNLOADED, R.string.vivo_upgrade_msg_downloaded);
        STRINGS.put(MSG_CHECKED, R.string.vivo_upgrade_msg_checked);
        STRINGS.put(MSG_NOT_CHECKED, R.string.vivo_upgrade_msg_not_checked);
        STRINGS.put(MSG_NOT_CHECKED_STATE, R.string.vivo_upgrade_msg_not_checked);
        STRINGS.put(MSG_CHECK, R.string.vivo_upgrade_msg_check);
        STRINGS.put(MSG_UNCHECK, R.string.vivo_upgrade_msg_uncheck);
        STRINGS.put(MSG_WINDOW_TITLE, R.string.vivo_upgrade_msg_new_version);
    }

    private FormatUtils() {
    }

    /**
     * The text of a message number, formatted with args; "" for an unknown number or no context.
     */
    public static String getString(int id, Object... args) {
        Context context = ModuleManager.getInstance().getContext();
        int resId = STRINGS.get(id, 0);
        if (context == null || resId == 0) {
            return "";
        }
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    /**
     * Bytes as "12.3 MB"; below 1 KB as "512 B".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Material You colours exist from Android S on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean supportDynamicColor() {
        return isSupported() && com.vivo.upgradelibrary.UpgradeModleBuilder.isSupportMaterialYou();
    }

    public static void saveUpdateInfo(AppUpdateInfo info) {
        if (info == null || ModuleManager.getInstance().getContext() == null) {
            return;
        }
        PreferenceStore.getInstance().putString(KEY_UPDATE_INFO, new Gson().toJson(info));
    }

    static AppUpdateInfo loadUpdateInfo() {
        if (ModuleManager.getInstance().getContext() == null) {
            return null;
        }
        String json = PreferenceStore.getInstance().getString(KEY_UPDATE_INFO, null);
        try {
            return json == null ? null : new Gson().fromJson(json, AppUpdateInfo.class);
        } catch (Exception e) {
            UpgradeLogger.error(TAG, "loadUpdateInfo " + e);
            return null;
        }
    }

    public static void setSilentEnabled(boolean enabled) {
        if (ModuleManager.getInstance().getContext() != null) {
            PreferenceStore.getInstance().putBoolean(KEY_SILENT_ENABLED, enabled);
        }
    }

    public static void setSilentTimingEnabled(boolean enabled) {
        Context context = ModuleManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        PreferenceStore.getInstance().putBoolean(KEY_SILENT_TIMING_ENABLED, enabled);
        if (enabled) {
            SilentTimingManager.enableReceiver(context);
        } else {
            SilentTimingManager.disableReceiver(context);
        }
    }

    /**
     * Stops listening for the silent-install moment.
     */
    public static void unregisterAllSilentTiming() {
        setSilentTimingEnabled(false);
    }

    /**
     * Stops listening; with keepFile false the downloaded apk is deleted as well.
     */
    public static void unregisterSilentTiming(boolean keepFile) {
        unregisterAllSilentTiming();
        Context context = ModuleManager.getInstance().getContext();
        if (!keepFile && context != null) {
            com.vivo.upgradelibrary.common.modulebridge.FileBridge fileBridge = com.vivo.upgradelibrary.common.modulebridge.FileBridge.getInstance();
            fileBridge.delete(fileBridge.getApkPath(context));
        }
    }
}
