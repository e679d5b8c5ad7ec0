/*
 * Accepts a downloaded apk only if the package manager can parse the archive, its package name
 * equals the running app's, and its version code is strictly higher than the installed one.
 * Anything else, including a null context or any exception, gives false.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.upgrademode.install.version.VersionUtils;

/**
 * @Description : Apk 安全验证
 */
public final class ApkSafetyChecker {
    /**
     * 校验安装包是否合格
     *
     * @param context        上下文
     * @param apkAbsoluteUri apk路径
     * @return 安装包是否合格
     */

    public static boolean isApkSafe(Context context, String apkAbsoluteUri) {
        if (context != null) {
            try {

                PackageInfo localPackageInfo = context.getPackageManager()
                        .getPackageArchiveInfo(apkAbsoluteUri,
                                0);

                if (localPackageInfo == null) {

                    UpgradeLogger.debug("ApkSignatureUtils",
                            "isApkSafe error : localPackageInfo is null !!");

                    return false;
                }

                long apkVersion, currentVersion;
                // API 28 and up reads the long version code; older releases read the int field.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    apkVersion = localPackageInfo.getLongVersionCode();
                } else {
                    apkVersion = localPackageInfo.versionCode;
                }
                String apkPkgName = localPackageInfo.packageName;

                String currentPkgName = context.getPackageName();
                currentVersion = VersionUtils.getVersionCode(context);

                if (TextUtils.isEmpty(currentPkgName)) {
                    return false;
                }

                // Example: with installed 100, archive 100 fails and archive 101 passes; a
                // different package name fails at any version.
                if (!currentPkgName.equals(apkPkgName) || apkVersion <= currentVersion) {
                    return false;
                }

                return true;

            } catch (Exception e) {
                UpgradeLogger.error("ApkSignatureUtils", "isApkSafe", e);
            }
        }

        return false;
    }
}
