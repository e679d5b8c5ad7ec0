package com.vivo.vcodeimpl.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * The SDK's own small settings, in the preferences file "vcode_key_storage": the signed-in
 * account, fuse days per module, the SDK version the stores were written with, the first-launch
 * record and the last file cleaning.
 */
public final class KeyStorage {
    /** Version of the stores this SDK writes. */
    public static final int SDK_VERSION = 2438;
    private static final String FILE = "vcode_key_storage";

    private KeyStorage() {
    }

    static SharedPreferences sp() {
        return TrackerConfigImpl.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Writes out every pending change at once; run before the process dies. */
    public static void commitAll() {
        sp().edit().commit();
    }

    public static final Prefs prefs = new Prefs();
    public static final FileClearPrefs fileClearPrefs = new FileClearPrefs();

    public static final class Prefs {
        public String getFirstLaunchReported() {
            return sp().getString("first_launch_reported", "");
        }

        public void setFirstLaunchReported(String value) {
            sp().edit().putString("first_launch_reported", value).apply();
        }
    }

    public static final class FileClearPrefs {
        public long getFileClearTime() {
            return sp().getLong("file_clear_time", 0);
        }

        public void setFileClearTime(long time) {
            sp().edit().putLong("file_clear_time", time).apply();
        }
    }

    public static final class AccountPrefs {
        private AccountPrefs() {
        }

        public static String getAccountId() {
            return sp().getString("account_id", "");
        }

        public static void setAccountId(String id) {
            sp().edit().putString("account_id", id).apply();
        }

        public static String getAccountIv() {
            return sp().getString("account_iv", "");
        }

        public static void setAccountIv(String iv) {
            sp().edit().putString("account_iv", iv).apply();
        }

        public static int getAccountType() {
            return sp().getInt("account_type", 0);
        }

        public static void setAccountType(int type) {
            sp().edit().putInt("account_type", type).apply();
        }

        public static void clearAccount() {
            sp().edit().remove("account_id").remove("account_iv").remove("account_type").apply();
        }
    }

    public static final class FuseDayPrefs {
        private FuseDayPrefs() {
        }

        /** The day the module was fused on, or "" when it is not fused. */
        public static String getFuseFusedDay(String moduleId) {
            return sp().getString("fuse_day_" + moduleId, "");
        }

        public static void setFuseFusedDay(String moduleId, String day, boolean fusing) {
            sp().edit().putString("fuse_day_" + moduleId, fusing ? day : "").apply();
        }

        public static String getFuseFileFusedDay(String moduleId) {
            return sp().getString("fuse_file_day_" + moduleId, "");
        }

        public static void setFuseFileFusedDay(String moduleId, String day, boolean fusing) {
            sp().edit().putString("fuse_file_day_" + moduleId, fusing ? day : "").apply();
        }
    }

    public static final class SdkVersionPrefs {
        private SdkVersionPrefs() {
        }

        public static int getSdkVersion() {
            return sp().getInt("sdk_version", 0);
        }

        public static void setSdkVersion() {
            sp().edit().putInt("sdk_version", SDK_VERSION).apply();
        }
    }
}
