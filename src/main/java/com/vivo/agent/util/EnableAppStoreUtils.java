/*
 * Decides whether the system app store should be re-enabled, and asks a daemon service to enable
 * the store package and a game center package. shouldEnableAppStore needs four checks to pass
 * together: a system-property match on customization and model, the store package being disabled,
 * and two integer system settings equal to 1. System properties are read through reflection on
 * android.os.SystemProperties. The disabled check is cached in a static flag.
 */
package com.vivo.agent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.vivo.agent.base.device.ActivityLauncher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class EnableAppStoreUtils {
    private static final String TAG = "AiAgent.EnableAppStoreUtils";
    //例外机型
    private static final ArrayList<String> excludedModels = new ArrayList<String>(Arrays.asList("PD1501B","PD1522"));
    private static boolean appDisabledCached = true;

    public static void enableAppStore(Context context) {
        try {
            //启用应用商店
            Intent intentAppStore = new Intent("com.vivo.daemonservice.appstore.enableApp");
            intentAppStore.setClassName("com.vivo.daemonService",
                    "com.vivo.daemonService.appstore.EnableAppService");
            intentAppStore.putExtra("enablePkgName", "com.bbk.appstore");
            intentAppStore.putExtra("fromPkgName", context.getPackageName());
            ActivityLauncher.startServiceSafely(context,intentAppStore);
            //启用游戏中心
            intentAppStore.setClassName("com.vivo.daemonService",
                    "com.vivo.daemonService.appstore.EnableAppService");
            intentAppStore.putExtra("enablePkgName", "com.vivo.game");
            intentAppStore.putExtra("fromPkgName", context.getPackageName());
            ActivityLauncher.startServiceSafely(context,intentAppStore);
        } catch (Exception e) {
            LogUtils2.d(TAG, e.toString());
        }
    }

    /**
     * 判断是否需要启用应用商店
     * 需要同时满足
     * 1、在指定的几个渠道
     * 2、应用商店被禁用
     * 3、true user
     * 4、能够被启用
     */
    public static boolean shouldEnableAppStore(Context context) {
        boolean isNeedEnableAppStoreModel = isNeedEnableAppStoreModel();
        boolean isAppDisabled = isAppDisabled(context);//应用商店被禁用
        boolean isRealUser = isRealUser(context);//true user
        boolean isCanEnableApp = canEnableApp(context);//能够被启用
        LogUtils2.d(TAG, "isNeedEnableAppStoreModel: " + isNeedEnableAppStoreModel);
        LogUtils2.d(TAG, "isAppDisabled: " + isAppDisabled);
        LogUtils2.d(TAG, "isRealUser: " + isRealUser);
        LogUtils2.d(TAG, "isCanEnableApp: " + isCanEnableApp);
        // All four values are computed and logged before this test, so every query runs even when
        // an earlier one is already false.
        if (isNeedEnableAppStoreModel && isAppDisabled && isRealUser && isCanEnableApp) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是符合条件的机型
     *
     * @return 服务商定制渠道(CN-YD / CN-YD-A)，设备型号（例外机型除外）
     */
    private static boolean isNeedEnableAppStoreModel() {
        boolean result = false;
        StringBuilder buffer = new StringBuilder();
        String bbkCustomize = getSystemProperty("ro.product.customize.bbk", "");
        String bbkModel = getSystemProperty("ro.product.model.bbk", "");
        LogUtils2.d(TAG, "customize : " + bbkCustomize);
        LogUtils2.d(TAG, "model : " + bbkModel);

        // Only the two customization values CN-YD and CN-YD-A pass, and even then models listed in
        // excludedModels are rejected. Missing properties become empty strings and fail the first
        // test.
        if (("CN-YD".equals(bbkCustomize) || "CN-YD-A".equals(bbkCustomize))
                && !excludedModels.contains(bbkModel))
            result = true;

        buffer.append("isNeedEnableAppStoreModel : ").append(result);
        LogUtils2.d(TAG, buffer.toString());
        return result;
    }


    /**
     * 是否禁用安装商店
     * @return true 则只要满足其他三个条件，小V就自动启用
     */
    public static boolean isAppDisabled(Context context) {
        // The cache starts true and is re-queried while it stays true. Once a query returns false,
        // it is never queried again in this process. Example: disabled, disabled, then enabled
        // gives true, true, false, and every later call returns false without touching
        // PackageManager.
        if (appDisabledCached == true) {
            appDisabledCached = queryAppDisabled(context);
        }
        return appDisabledCached;
    }


    private static Boolean queryAppDisabled(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws when the store is not installed; that is caught and reported
            // as not disabled. State 2 is PackageManager.COMPONENT_ENABLED_STATE_DISABLED, so
            // other states, such as disabled-by-user, count as not disabled.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.bbk.appstore", 0);
            if (packageInfo != null) {
                int state = packageManager.getApplicationEnabledSetting("com.bbk.appstore");
                if (state == 2) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, e.toString());
        }
        return false;
    }

    /**
     * 读取系统设置 enableAppStoreRealUser
     * @return 1 => real user
     */
    private static boolean isRealUser(Context context){
        final ContentResolver cr = context.getContentResolver();
        try {
            // A missing setting throws SettingNotFoundException and counts as false. Any value
            // other than 1 is false as well.
            return 1 == Settings.System.getInt(cr, "enableAppStoreRealUser");
        } catch (Settings.SettingNotFoundException exception) {
            LogUtils2.e(TAG, "", exception);
            return false;
        }
    }

    /**
     * 读取系统设置 canEnableAppStore
     * @return 1 => can enable
     */
    private static boolean canEnableApp(Context context) {
        final ContentResolver cr = context.getContentResolver();
        try {
            return 1 == Settings.System.getInt(cr, "canEnableAppStore");
        } catch (Settings.SettingNotFoundException exception) {
            LogUtils2.e(TAG, "", exception);
            return false;
        }
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(String) is static, so the receiver c passed to invoke is
            // ignored. A null or empty result and a reflection failure both yield defaultValue.
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(c, key));
        } catch (Exception e) {
            LogUtils2.e(TAG, "", e);
        }
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }
}
