/*
 * Reads this app's own version from PackageManager once and caches it in two static strings.
 * getVersionCode and getVersionName fill both together, so whichever runs first serves the other.
 * Other helpers read another package's raw version code, launch the installer on a fixed APK path,
 * and switch this app's components on or off. The component write is skipped when the component is
 * already in the wanted state. Failures are swallowed or logged and replaced by 0, an empty string
 * or no change.
 */
package com.vivo.agent.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;

import java.io.File;
import vivo.app.a.a_2;

public class AppVersionUtils {

    /**
     * Empty means not loaded yet: both getters treat an empty value as a cache miss and reload.
     */
    private static String versionName = "";
    private static String versionCode = "";

    static public int getVersionCode(Context context) {
        try {
            if (TextUtils.isEmpty(versionCode)) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                // Codes above 100000 keep only their last five digits, e.g. 530012 % 100000 =
                // 30012. A code of exactly 100000 is not above the limit and is kept whole.
                if (info.versionCode > 100000) {
                    versionCode = String.valueOf(info.versionCode % 100000);
                } else {
                    versionCode = String.valueOf(info.versionCode);
                }
            }
            // The cached string is parsed on every call. If the lookup threw, versionCode is still
            // empty, parsing fails, 0 is returned and the next call tries the lookup again.
            return Integer.parseInt(versionCode);
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                if (info.versionCode > 100000) {
                    versionCode = String.valueOf(info.versionCode % 100000);
                } else {
                    versionCode = String.valueOf(info.versionCode);
                }
            } catch (Exception e) {
                // Reset to empty so a failed lookup is retried on the next call instead of being
                // cached.
                versionName = "";
            }
        }

        return versionName;
    }

    public static int getPackageVersionCode(Context context, String pkg) {
        return queryPackageVersionCode(context, pkg);
    }

    /**
     * Returns the package's versionCode as reported, without the five-digit reduction applied to
     * this app's own code. Answers 0 when the package is missing or the lookup fails.
     */
    private static int queryPackageVersionCode(Context context, String pkg) {
        int versionCode = 0;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (Exception ignore) { }

        return versionCode;
    }

    @SuppressWarnings("deprecation")
    public static void installAgentApk(String message) {
        File rom_package_file = new File("/system/custom/priv-app/AiAgent/AiAgent.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("system_install",true);
        if (!TextUtils.isEmpty(message)){
            intent.putExtra("install_tip",message);
        }
        // Needed because the launch goes through the application context, which is not an Activity
        // and has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //params:(filePath, MimeType)
        intent.setDataAndType(Uri.fromFile(rom_package_file), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
        Context appContext = BaseApplication.Companion.getAppContext();
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    public static void enableComponent(Context context, String className) {
        try {
            ComponentName componentName = new ComponentName(context, className);
            PackageManager pkM = context.getPackageManager();
            // Reading the current state first means no write happens when the component is already
            // enabled. DONT_KILL_APP keeps this app's process running after the change.
            if (pkM.getComponentEnabledSetting(componentName)
                    != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                pkM.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            LogUtils.d("PackageManagerUtils","",e);
            // The error path passes this app's version name from getVersionName, which also fills
            // the shared version cache as a side effect.
            new a_2(10063, AppVersionUtils.getVersionName(context), 3,
                    1).b("com.vivo.agent").c("com.vivo.agent")
                            .a("10063_42").a(1, className).a();
        }
    }

    public static void disableComponent(Context context, String className) {
        try {
            ComponentName componentName = new ComponentName(context, className);
            PackageManager pkM = context.getPackageManager();
            // Mirror of enableComponent with DISABLED as the target state. Its error path runs the
            // same chain with the same arguments.
            if (pkM.getComponentEnabledSetting(componentName)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pkM.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            LogUtils.d("PackageManagerUtils","",e);
            new a_2(10063, AppVersionUtils.getVersionName(context), 3,
                    1).b("com.vivo.agent").c("com.vivo.agent")
                    .a("10063_42").a(1, className).a();
        }
    }
}
