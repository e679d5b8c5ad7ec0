package com.vivo.vcodecommon;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Package helpers of the vcode SDK.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    public static long getAppVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
