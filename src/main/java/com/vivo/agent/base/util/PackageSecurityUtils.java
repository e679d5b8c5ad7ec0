/*
 * Answers identity questions about installed packages through the application context's
 * PackageManager. It finds which package owns a uid, whether a package is flagged as a system app,
 * what uid a package runs under, and the SHA-256 fingerprint of its first signing certificate.
 * isTrustedSignature combines two of these: a non-empty package name is accepted when it is
 * flagged as system or when its fingerprint string equals the one supplied. Failed lookups are
 * logged and come back as null or false. The base agent package's uid is cached after the first
 * successful lookup.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.agent.base.app.BaseApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * @Description:包名安全工具类
 */
public class PackageSecurityUtils {

    /**
     * Cached uid string of the base agent package. It stays empty until a lookup succeeds, so a
     * failed lookup is retried on the next call.
     */
    private static String agentUid;

    public static String getPackageNameByUid(int uid) {
        try {
            String packageName = null;
            PackageManager pm = BaseApplication.Companion.getAppContext().getPackageManager();
            // Several packages can share one uid, and only the first in the returned array is
            // reported. null covers both an unknown uid and a failure.
            String[] packages = pm.getPackagesForUid(uid);
            if (packages != null && packages.length > 0) {
                packageName = packages[0];
            }
            return packageName;
        } catch (Exception e) {
            LogUtils.e("PkgPermissionCheckUtil", "Fail to getCallingPackage2", e);
            return null;
        }
    }

    /**
     * 判断应用是否为系统应用
     */
    public static boolean isSystemApp(String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = BaseApplication.Companion.getAppContext().getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Throwable throwable) {
            LogUtils.w("PkgPermissionCheckUtil", throwable.getMessage(), throwable);
        }
        if (packageInfo == null) {
            return false;
        } else {
            // FLAG_SYSTEM is the lowest bit, so masking leaves exactly 1 when it is set.
            boolean isSysApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            boolean isSysUpd = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1;
            return isSysApp || isSysUpd;
        }
    }

    public static boolean isSystemUid(String packageName) {
        // Compares the decimal uid string with "1000". A uid of 1000 gives "1000" and true; a
        // lookup failure gives null and false.
        return TextUtils.equals(getUid(packageName), "1000");
    }

    public static boolean isAgentSystemUid() {
        if (TextUtils.isEmpty(agentUid)){
            agentUid = getUid("com.vivo.base.agent");
        }
        return TextUtils.equals(agentUid, "1000");
    }

    public static String getUid(String packageName) {
        String uid = null;
        try {
            Context context = BaseApplication.Companion.getAppContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // The uid becomes a decimal string, so callers compare text such as "1000" rather than
            // numbers.
            uid = String.valueOf(applicationInfo.uid);
            LogUtils.d("PkgPermissionCheckUtil", "uid = " + uid);
        } catch (Exception e) {
            LogUtils.w("PkgPermissionCheckUtil", "error is ", e);
        }
        return uid;
    }

    /**
     * digestStr must use the exact format of getSignatureSha256, uppercase hex pairs each followed
     * by a colon, because the comparison is plain string equality. System apps pass without the
     * digest being computed.
     */
    public static boolean isTrustedSignature(String packageName, String digestStr) {
        return (!TextUtils.isEmpty(packageName)) && (isSystemApp(packageName) || TextUtils.equals(digestStr,
                getSignatureSha256(packageName)));
    }

    @Nullable
    public static String getSignatureSha256(String packageName) {
        try {
            Context context = BaseApplication.Companion.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, so a package with several signers is judged by
            // that one alone.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            int MASK = 0xFF;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            byte[] digest = messageDigest.digest(cert);
            StringBuilder hexString = new StringBuilder();
            // Each byte is masked to 0..255 before formatting, because a negative byte would
            // otherwise print as "ffffffff". Example: byte -1 gives "FF", and byte 10 gives "a",
            // upper-cased to "A" and padded to "0A". A 32-byte digest yields 32 pairs, each
            // followed by a colon, the last one included.
            for (byte aDigest : digest) {
                String appendString = Integer.toHexString(MASK & aDigest)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString).append(":");
            }
            return hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("PkgPermissionCheckUtil", "error is " + e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("PkgPermissionCheckUtil", "error is " + e);
        }
        return null;
    }

    /** True when this app runs under the given package name. */
    public static boolean isCurrentPackage(String packageName) {
        Context context = BaseApplication.Companion.getAppContext();
        return context != null && TextUtils.equals(context.getPackageName(), packageName);
    }

    /**
     * True when the app does not switch its own components on and off: as the base agent package
     * (a system app) it keeps its components as the system set them.
     */
    public static boolean isComponentSwitchDisabled() {
        return isCurrentPackage("com.vivo.base.agent");
    }
}
