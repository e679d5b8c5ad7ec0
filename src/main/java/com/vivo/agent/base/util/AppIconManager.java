/*
 * Wraps the application-context PackageManager in a lazily created, process-wide singleton and
 * answers per-package questions: label, icon, install check, PackageInfo, version name and code,
 * and the full installed list. Every lookup passes flags 0. Most methods turn a missing package
 * into a fallback value instead of an exception: "Unknown" for the name, null for icons and
 * PackageInfo, false for the install check, "1" for the version name and 0 for the version code.
 * getAppIconFromInfo differs because it works from a PackageInfo the caller already holds.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.vivo.agent.base.app.BaseApplication;

import java.util.List;

public class AppIconManager {
    /**
     * volatile, so a thread that sees a non-null reference outside the lock also sees the fields
     * the constructor set.
     */
    private volatile static AppIconManager instance;
    private PackageManager packageManager;
    private Context context;

    private AppIconManager(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Double-checked locking. The unsynchronized check keeps later calls lock-free. The second
     * check inside the lock stops two threads that both passed the first check from each building
     * an instance.
     */
    public static AppIconManager getInstance() {
        if (instance == null) {
            synchronized (AppIconManager.class) {
                if (instance == null) {
                    instance = new AppIconManager(BaseApplication.Companion.getAppContext());
                }
            }
        }
        return instance;
    }

    public String getAppName(String packageName) {
        // Stays "Unknown" if the package is not found, so that string is both the fallback result
        // and the text written to the log.
        String applicationName = "Unknown";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            applicationName = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("PackageNameUtils", "getAppName " + applicationName, e);
        }
        return applicationName;
    }



    public Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            icon = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("PackageNameUtils", "getAppIcon " + packageName, e);
        }
        return icon;

    }

    /**
     * Same lookup as getAppIcon, but the not-found case is dropped without logging.
     */
    public Drawable getAppIconQuietly(String packageName) {
        Drawable icon = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            icon = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;

    }

    public boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    public PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }
    /**
     * No catch here: the caller must pass a PackageInfo whose applicationInfo is set.
     */
    public Drawable getAppIconFromInfo(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadIcon(packageManager);
    }

    /**
     * Catches any Exception, not only not-found, and answers "1" both on failure and when no info
     * comes back.
     */
    public String getVersionName(String pkgName) {
        try {
            PackageInfo pi = packageManager.getPackageInfo(pkgName, 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception ignore) {
        }
        return "1";
    }

    public List<PackageInfo> getInstalledPackages(){
        return packageManager.getInstalledPackages(0);
    }

    /**
     * Unlike AppVersionUtils.getVersionCode, the raw versionCode is returned with no reduction, or
     * 0 on any exception.
     */
    public int getVersionCode(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public PackageManager getPackageManager() {
        return packageManager;
    }
}
