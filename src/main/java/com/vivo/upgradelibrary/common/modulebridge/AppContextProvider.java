package com.vivo.upgradelibrary.common.modulebridge;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host app as the upgrade library sees it: its context, package name and version code.
 */
public final class AppContextProvider {
    private static final class InstanceHolder {
        private static final AppContextProvider INSTANCE = new AppContextProvider();
    }

    private AppContextProvider() {
    }

    public static AppContextProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Context getContext() {
        return ModuleManager.getInstance().getContext();
    }

    public String getPackageName() {
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }

    /**
     * -1 when the package can not be read.
     */
    public long getVersionCode() {
        Context context = getContext();
        if (context == null) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
