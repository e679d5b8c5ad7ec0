package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, system and process facts the vcode SDK puts into its requests and file names.
 */
public final class SystemUtil {
    /** Package that hosts the shared event service; only it uses the MMKV caches. */
    private static final String AIE_PACKAGE = "com.vivo.aiengine";
    private static final String UUID_PREFS = "vcode_uuid";
    private static final long LOW_MEMORY_BYTES = 2L * 1024 * 1024 * 1024;

    private static String sProcessName;
    private static Boolean sMemoryOptimization;

    private SystemUtil() {
    }

    public static String getSystemProperties(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, defValue);
            return value == null ? defValue : value;
        } catch (Throwable t) {
            return defValue;
        }
    }

    public static String getProcessName(Context context) {
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = ProcessUtil.myProcessName();
        if (TextUtils.isEmpty(name) && context != null) {
            name = context.getPackageName();
        }
        sProcessName = name;
        return name;
    }

    public static boolean isMainProcess(Context context) {
        return context != null && TextUtils.equals(context.getPackageName(), getProcessName(context));
    }

    /** The database name for this process: the plain name in the main process, else prefixed. */
    public static String getProcessDBName(Context context, String dbName) {
        if (context == null || isMainProcess(context)) {
            return dbName;
        }
        return getProcessSuffix(context) + "_" + dbName;
    }

    private static String getProcessSuffix(Context context) {
        String process = getProcessName(context);
        String pkg = context.getPackageName();
        if (process != null && pkg != null && process.startsWith(pkg)) {
            process = process.substring(pkg.length());
        }
        return process == null ? "" : process.replace(':', '_').replace('.', '_');
    }

    /** Name part that marks this process's cache files (empty in the main process). */
    public static String getPatternName(Context context) {
        if (context == null || isMainProcess(context)) {
            return "";
        }
        return getProcessSuffix(context);
    }

    /** Caches of older versions were kept per process name; true when this build keeps one set. */
    public static boolean isUseOriginal() {
        return true;
    }

    /** True on devices with little RAM, where the SDK keeps its settings in one shared store. */
    public static boolean isMemoryOptimization(Context context) {
        if (sMemoryOptimization != null) {
            return sMemoryOptimization;
        }
        boolean low = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                low = info.totalMem > 0 && info.totalMem < LOW_MEMORY_BYTES;
            }
        }
        sMemoryOptimization = low;
        return low;
    }

    public static boolean isAIEPackage(Context context) {
        return context != null && AIE_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isAIEMainProcess(Context context) {
        return isAIEPackage(context) && isMainProcess(context);
    }

    public static boolean isOversea() {
        return "yes".equals(getSystemProperties("ro.vivo.product.overseas", "no"));
    }

    public static String getCountryCode(Context context) {
        String code = getSystemProperties("ro.product.customize.bbk", "");
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code;
    }

    /** A test country set in "persist.vcode.country" replaces the real one. */
    public static String getTestCountryCode(String countryCode) {
        String test = getSystemProperties("persist.vcode.country", "");
        return TextUtils.isEmpty(test) ? countryCode : test;
    }

    public static String getSoftwareVersion() {
        return getSystemProperties("ro.vivo.product.version", Build.DISPLAY);
    }

    public static String getRomVersion() {
        return getSystemProperties("ro.vivo.rom.version", "");
    }

    public static String getOsName() {
        return getSystemProperties("ro.vivo.os.name", "Funtouch");
    }

    public static String getOsVersion() {
        return getSystemProperties("ro.vivo.os.version", "");
    }

    public static String getModelName() {
        return getSystemProperties("ro.vivo.market.name", Build.MODEL);
    }

    public static String getPDName() {
        return getSystemProperties("ro.vivo.product.model", Build.PRODUCT);
    }

    public static String getCustomName() {
        return getSystemProperties("ro.product.customize.bbk", "");
    }

    public static String getExtCom() {
        return getSystemProperties("ro.build.version.bbk", "");
    }

    public static String getAndroidVer() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return getSystemProperties("ro.vivo.device.type", "phone");
    }

    public static int getTier() {
        return StringUtil.parse2Int(getSystemProperties("ro.vivo.product.tier", "0"), 0);
    }

    /** "1" when the host app was installed within the last day, else "0". */
    public static String isNewUser(String moduleId) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed < 24L * 3600 * 1000 ? "1" : "0";
        } catch (Throwable t) {
            return "0";
        }
    }

    public static long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    /** Free bytes on the data partition. */
    public static long getAvailableMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** A random id made once per app install and kept in its own preferences. */
    public static String getUUID(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(UUID_PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
