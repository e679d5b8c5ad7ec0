package com.vivo.vipc.common.database.constants;

import android.content.Context;
import android.net.Uri;

/**
 * Names of the vipc tables, and whether a producer's provider ("<producer>.vipc") is installed.
 */
public final class VipcDbConstants {
    public static final String AUTHORITY_SUFFIX = ".vipc";
    public static final String TABLE_REGISTER = "register";
    public static final String TABLE_NOTIFICATION = "notification";

    private VipcDbConstants() {
    }

    public static String getDatabaseName(Context context) {
        return "vipc_" + context.getPackageName() + ".db";
    }

    public static String authority(String producerPkgName) {
        return producerPkgName + AUTHORITY_SUFFIX;
    }

    public static boolean checkProducerExist(Context context, String producerPkgName) {
        return context != null && producerPkgName != null
                && context.getPackageManager().resolveContentProvider(authority(producerPkgName), 0) != null;
    }

    public static boolean checkProducerExist(Context context, Uri uri) {
        return context != null && uri != null && uri.getAuthority() != null
                && context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
    }
}
