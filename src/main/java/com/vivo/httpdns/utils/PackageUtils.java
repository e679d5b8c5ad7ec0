package com.vivo.httpdns.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Package helpers of the HttpDNS SDK.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return context.getApplicationInfo();
        }
    }
}
