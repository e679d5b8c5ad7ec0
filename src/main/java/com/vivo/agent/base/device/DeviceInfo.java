/*
 * Reads device properties, device identifiers and this app's package details, and caches most of
 * them in static fields so that later calls skip the system property, package manager or provider
 * lookup. The getters cache in three ways. A null check asks again while the source keeps
 * returning null, some getters also ask again while the value is still the "unknown" default, and
 * boolean flags keep the first result whatever it is. Whichever of the two version getters runs
 * first fills both the version name and the version code. The methods after getProcessName forward
 * to the getters above or read their source afresh on each call.
 */
package com.vivo.agent.base.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.SystemPropertyUtil;

import java.lang.reflect.Method;

/**
 * 设备信息
 */

public class DeviceInfo {

    /**
     * Cached results. A null value means either not fetched yet or that the last lookup gave null,
     * and in both cases the getter tries again.
     */
    private static String romVersion;
    private static String brandName;
    private static String deviceVariant;
    private static String bbkVersion;
    private static String deviceChannel;
    private static String productModel;
    private static String androidRelease;
    private static String buildRelease;
    /**
     * Guards buildRelease, not androidRelease, and is set once Build.VERSION.RELEASE has been
     * read.
     */
    private static boolean androidReleaseCached;
    private static String sdkIntString;
    private static boolean sdkIntCached;
    private static String bbkModel;
    private static boolean bbkModelCached;

    private static String appVersionName;
    /**
     * -1 marks the code as not yet read, and a failed lookup leaves it at -1 so the next call
     * retries.
     */
    private static int appVersionCode = -1;
    /**
     * Boxed so that null can mean not computed yet.
     */
    private static Integer productCategory;

    public static String getRomVersion() {
        if (romVersion == null) {
            // Filled from the IMEI provider, so this gives the same value as getImei but keeps it
            // after the first non-null result.
            romVersion = ImeiProvider.getImei();
        }
        return romVersion;
    }

    public static String getBrand() {

        if (brandName == null) {
            // Caches the AAID, and a null result leaves the field null so the next call asks
            // again.
            brandName = IdProvider.getAaid();
        }
        return brandName;
    }

    public static String getDeviceVariant() {
        if (deviceVariant == null) {
            deviceVariant = IdProvider.getVaid();
        }
        return deviceVariant;
    }

    public static String getBbkVersion() {
        if (bbkVersion == null) {
            // The empty default is non-null, so a missing property is cached as empty and never
            // read again.
            bbkVersion = SystemPropertyUtil.getProperty("ro.build.version.bbk", "");
        }
        return bbkVersion;
    }

    public static String getDeviceChannel() {
        if (deviceChannel == null) {
            deviceChannel = IdProvider.getOaid();
        }
        return deviceChannel;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号字符串
     */
    public static String getProductModel() {
        // The "unknown" default is not treated as final, and each call reads the property again
        // until a real model appears.
        if (productModel == null || TextUtils.equals(productModel, "unknown")) {
            productModel = SystemPropertyUtil.getProperty("ro.product.model", "unknown");
        }
        return productModel;
    }

    public static String getAndroidRelease() {
        if (androidRelease == null || TextUtils.equals(androidRelease, "unknown")) {
            androidRelease = SystemPropertyUtil.getProperty("ro.build.version.release", "unknown");
        }
        return androidRelease;
    }

    public static String getBuildRelease() {
        // Read once per process, because the flag rather than a null check ends the lookup.
        if (androidReleaseCached) {
            return buildRelease;
        } else {
            buildRelease = Build.VERSION.RELEASE;
            androidReleaseCached = true;
            return buildRelease;
        }
    }

    public static String getSdkInt() {
        if (sdkIntCached) {
            return sdkIntString;
        } else {
            // Cached as text, so SDK_INT 30 is stored as "30".
            sdkIntString = Integer.toString(Build.VERSION.SDK_INT);
            sdkIntCached = true;
            return sdkIntString;
        }
    }


    public static String getBbkModel() {
        if (bbkModelCached) {
            return bbkModel;
        } else {
            bbkModel = SystemPropertyUtil.getProperty("ro.product.model.bbk", "unknown");
            // Falls back to the second property only when the first one yields the default. If
            // both are missing, "unknown" is cached for good, since the flag is set either way.
            if ("unknown".equals(bbkModel)) {
                bbkModel = SystemPropertyUtil.getProperty("ro.vivo.product.model", "unknown");
            }
            bbkModelCached = true;
            return bbkModel;
        }
    }

    public static String getAppVersionName(Context context) {
        // A null or empty name triggers a fresh lookup, so a package whose versionName is null is
        // queried on every call.
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Flag 0 asks for no extra package data. Any failure is swallowed and leaves both
                // caches unchanged.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                appVersionName = packageInfo.versionName;
                // Codes above 100000 keep only their last five digits, so 1234567 % 100000 gives
                // 34567, while exactly 100000 is kept as is.
                if (packageInfo.versionCode > 100000) {
                    appVersionCode = packageInfo.versionCode % 100000;
                } else {
                    appVersionCode = packageInfo.versionCode;
                }
            } catch (Exception ignore) {
            }
        }

        return appVersionName;
    }

    public static int getAppVersionCode(Context context) {
        if (appVersionCode == -1) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Same reduction as in getAppVersionName, so both getters store the same code
                // whichever runs first.
                if (packageInfo.versionCode > 100000) {
                    appVersionCode = packageInfo.versionCode % 100000;
                } else {
                    appVersionCode = packageInfo.versionCode;
                }
                // Also fills the name, so getAppVersionName later skips its own lookup.
                appVersionName = packageInfo.versionName;
            } catch (Exception ignore) {
            }
        }

        return appVersionCode;
    }

    /**
     * Uses 2, 3 and 1, unlike the 1 to 6 codes of DeviceUtils.getProductCategory. Flip devices
     * fall into the handset value 1. Cached after the first call.
     */
    public static Integer getProductCategory() {
        if (productCategory == null) {
            // The tablet check runs before the foldable one, so a device that reports both is
            // classed as a tablet.
            if (DeviceUtils.isTablet()) {
                productCategory = DeviceUtils.PRODUCT_TYPE_TABLET_INT;
            } else if (DeviceUtils.isFoldable()) {
                productCategory = DeviceUtils.PRODUCT_TYPE_FOLDABLE_INT;
            } else {
                productCategory = DeviceUtils.PRODUCT_TYPE_HANDSET_INT;
            }
        }
        return productCategory;
    }

    public static String getProcessName() {
        String result = null;
        int version = Build.VERSION.SDK_INT;
        // From Android P the process name is read through the application, and older releases need
        // reflection.
        if (version >= Build.VERSION_CODES.P) {
            // 9.0+ prefer 9.0 way to get process name first
            result = BaseApplication.getProcessName();
        } else {
            try {
                @SuppressLint("PrivateApi")
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false, DeviceInfo.class.getClassLoader());
                // currentProcessName is static, hence the invoke with a null receiver after making
                // it accessible.
                Method declaredMethod = activityThreadClass.getDeclaredMethod("currentProcessName");
                declaredMethod.setAccessible(true);

                Object invoke = declaredMethod.invoke(null);
                // A non-string result also leaves the answer null.
                if (invoke instanceof String) {
                    result = (String) invoke;
                }
            } catch (Exception e) {
                // Any reflection failure is logged and the method returns null.
                LogUtils.error("SysParameterUtil", "PROCESS_NO_ALIVE " + e);
            }
        }
        return result;
    }
    public static String getImei() {
        return ImeiProvider.getImei();
    }

    /**
     * The context argument is unused, and the result matches getImei().
     */
    public static String getImei(Context context) {
        return ImeiProvider.getImei();
    }

    public static String getVaid() {
        return IdProvider.getVaid();
    }

    public static String getAaid() {
        return IdProvider.getAaid();
    }

    public static String getOaid() {
        return IdProvider.getOaid();
    }

    public static String getUfsid() {
        // Uses the application context instead of one passed in by the caller.
        return ImeiProvider.getEmmcId(BaseApplication.Companion.getContext());
    }

    public static String getModel() {
        return getProductModel();
    }

    public static String getProduct() {
        return getBbkModel();
    }

    public static String getProductName() {
        // Build.PRODUCT is passed as the default for when the market name property is absent, and
        // this value is read on every call.
        return SystemPropertyUtil.getProperty("ro.vivo.market.name", Build.PRODUCT);
    }

    public static String getSystemVersion() {
        return SystemPropertyUtil.getProperty("ro.vivo.os.build.display.id", Build.DISPLAY);
    }

    public static String getAndroidVersion() {
        return getAndroidRelease();
    }

    public static String getVersionRelease() {
        return getBuildRelease();
    }

    public static int getVersionCode(Context context) {
        return getAppVersionCode(context);
    }

    public static String getPackageName() {
        Context context = BaseApplication.Companion.getContext();
        // Until the application context exists, a fixed package string is returned.
        return context == null ? "com.vivo.base.agent" : context.getPackageName();
    }

    /**
     * Milliseconds since boot.
     */
    public static long getElapsedTime() {
        // Keeps counting while the device is asleep.
        return android.os.SystemClock.elapsedRealtime();
    }
}
