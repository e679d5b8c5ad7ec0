/*
 * Decides whether the native core can be used and returns an int code: 0 means usable, and any
 * other code names the first check that failed. The core identity string is read from the host
 * package's metadata and cached in the static coreHash, and the core version is parsed from that
 * identity. The class shares state through VersionInfo: its context, its preferences (the server
 * switch and the last saved identity) and the core path set up by CorePaths. VersionInfo.init must
 * run first; without it the context is null and checkState returns -1.
 */
package com.vivo.v5.common.controls;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.v5.common.DebugLog;
import com.vivo.v5.common.EnvChecker;
import com.vivo.v5.common.ValueParser;
import com.vivo.v5.common.system.SysProps;

import java.io.File;

final class CoreChecker {

    /**
     * 本地有效核心hash。
     */
    private static String coreHash = "";

    /**
     * 分析核心状态。
     */
    protected static int checkState(Requirements require) {
        Context appContext = VersionInfo.getAppContext();
        // A null requirement falls back to the stricter High profile (Android M, 3 GB).
        if (require == null) {
            require = Requirements.High;
        }
        // ro.vivo.product.overseas 为yes时不可用
        String prop = SysProps.get("ro.vivo.product.overseas", "unknown");
        // The overseas property is tested before the context, so code 11 can come back even when
        // init has not run.
        if ("yes".equalsIgnoreCase(prop)) {
            return 11;
        }
        if (appContext == null) {
            return -1;
        }

        // The identity is looked up only while the cache is empty, so an empty result is looked up
        // again on the next call.
        if (TextUtils.isEmpty(coreHash)) {
            coreHash = CoreChecker.getCoreIdentities(appContext);
        }

        if (EnvChecker.check(appContext) != EnvChecker.State.SUPPORTED) {
            return 7;
        }

        File file = new File(VersionInfo.getCorePath());
        // A core file that is missing or not executable skips every later check and ends in code
        // 3.
        if (file.exists() && file.canExecute()) {
            // 过滤低版本的核心。
            boolean highEnough = (parseCoreVersion(appContext) >= 21400);
            if (!highEnough) {
                return 6;
            }

            // 过滤OS版本低的设备。
            boolean lowOsVersions = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
            if (lowOsVersions) {
                return 4;
            }

            // 过滤sdk 23 以前的系统应用。
            boolean lowSdk = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
            // Before Android M, apps flagged as system apps get the same code 4 as devices below
            // KitKat.
            if (lowSdk && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                return 4;
            }
            // 检查服务器更新策略
            String valud = getLastVersionCode();
            String currentIdentities = coreHash;
            DebugLog.d("V5UsefulChecker", "lastCoreHashCode:" + valud + " currentCoreHashCode:" + currentIdentities);
            if (currentIdentities.isEmpty()) {
                return 5;
            }
            // Code 1 when the switch saved by ServerSwitcher is off or was never fetched.
            if (!VersionInfo.getPrefs().getFlag("v5_core_switch")) {
                return 1;
            }
            int minAndroidVersion = require.minAndroidVersion();
            if (minAndroidVersion > 0 && Build.VERSION.SDK_INT < minAndroidVersion) {
                return 8;
            }
            float minRamSize = require.minRamSize();
            if (minRamSize > 0) {
                ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // Total memory is rounded up to whole GiB before the comparison, so a device
                // reporting 2.5 GiB counts as 3 and meets High's minimum of 3.
                if ((int) Math.ceil(memoryInfo.totalMem / (1024f * 1024f * 1024f)) < minRamSize) {
                    return 8;
                }
            }
            // Above Android 7.1 the identity is not compared; at 7.1 and below the core is usable
            // only if its identity equals the one last stored by saveLastVersion, otherwise code
            // 2.
            boolean hightMinOsversion = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
            if (hightMinOsversion) {
                //android O 以及以上不检查hashCode
                return 0;
            } else if (currentIdentities.equals(valud)) {
                return 0;
            } else {
                return 2;
            }
        }
        return 3;
    }

    /**
     * 解析核心的版本。
     */
    protected static long parseCoreVersion(Context context) {
        // Takes the text between the first and second underscores: for c1_21400_rel the version is
        // 21400, and for c1_21400 it is also 21400.
        String identities = CoreChecker.getCoreIdentities(context);
        int index = identities.indexOf("_");
        if (index < 0) {
            return -1;
        }
        String version = identities.substring(index + 1);
        version = version.split("_")[0];
        return ValueParser.parseLong(version);
    }

    /**
     * 获取核心的标记。
     */
    protected static String getCoreIdentities(Context context) {
        // Returns the cached value once set; this method never fills the cache itself, and only
        // checkState does.
        if (!TextUtils.isEmpty(coreHash)) {
            return coreHash;
        }

        String pkgName = "com.vivo.browser"; // host package name
        PackageManager pm = context.getPackageManager();
        String identities = "";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // A package without a metaData bundle throws inside the try and, like a missing
            // package, ends in an empty string.
            identities = appInfo.metaData.getString("apk_identities");
            if (identities != null) {
                return identities;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 替换新hashcode
     */
    public static void saveLastVersion() {
        // Nothing is saved until checkState has filled coreHash; the stored last_ver is what
        // checkState compares against on Android 7.1 and below.
        String currentIdentities = coreHash;
        if (TextUtils.isEmpty(currentIdentities)) {
            return;
        }
        ConfigPrefs p = VersionInfo.getPrefs();
        if (p.prefs != null) {
            p.prefs.edit().putString("last_ver", currentIdentities).apply();
        }
    }

    /**
     * 获取最后一次加载成功的core
     *
     * @return hash值
     */
    private static String getLastVersionCode() {
        // An empty string means nothing was saved yet, and it never equals a non-empty identity.
        String code = "";
        ConfigPrefs p = VersionInfo.getPrefs();
        if (p.prefs != null) {
            code = p.prefs.getString("last_ver", "");
        }
        return code;
    }
}
