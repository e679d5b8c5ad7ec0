package com.vivo.upgradelibrary.common.utils;

import android.content.ContentResolver;
import android.provider.Settings;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;

/**
 * Values the upgrade library keeps in the system settings; a refused write is only logged.
 */
public final class SettingsUtils {
    private static final String TAG = "SettingsUtils";
    private static final String PREFIX = "vivo_upgrade_";

    private SettingsUtils() {
    }

    public static String getString(ContentResolver resolver, String key) {
        try {
            return Settings.System.getString(resolver, PREFIX + key);
        } catch (Exception e) {
            UpgradeLogger.warn(TAG, "getString " + key + " " + e);
            return null;
        }
    }

    public static void putString(ContentResolver resolver, String key, String value) {
        try {
            Settings.System.putString(resolver, PREFIX + key, value);
        } catch (Exception e) {
            UpgradeLogger.warn(TAG, "putString " + key + " " + e);
        }
    }

    public static void putInt(ContentResolver resolver, String key, int value) {
        try {
            Settings.System.putInt(resolver, PREFIX + key, value);
        } catch (Exception e) {
            UpgradeLogger.warn(TAG, "putInt " + key + " " + e);
        }
    }

    public static void putLong(ContentResolver resolver, String key, long value) {
        try {
            Settings.System.putLong(resolver, PREFIX + key, value);
        } catch (Exception e) {
            UpgradeLogger.warn(TAG, "putLong " + key + " " + e);
        }
    }
}
