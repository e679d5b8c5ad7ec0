package com.vivo.upgradelibrary.common.upgrademode.install.version;

import android.content.Context;

/**
 * Version code of the installed host app.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * -1 when the package can not be read.
     */
    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
