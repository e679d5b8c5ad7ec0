package com.vivo.vcodecommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as last read by updateNetWorkType: the connectivity type (-1 none, 0 mobile,
 * 1 wifi) and its subtype.
 */
public final class NetworkUtils {
    private static volatile int sNetworkType = -1;
    private static volatile int sNetworkSubType = 0;

    private NetworkUtils() {
    }

    public static void updateNetWorkType(Context context) {
        int type = -1;
        int subType = 0;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    type = info.getType();
                    subType = info.getSubtype();
                }
            } catch (Throwable t) {
                type = -1;
            }
        }
        sNetworkType = type;
        sNetworkSubType = subType;
    }

    public static int getNetWorkType() {
        return sNetworkType;
    }

    public static int getNetWorkSubType() {
        return sNetworkSubType;
    }

    public static boolean isAvailable() {
        return sNetworkType != -1;
    }

    public static boolean isNetworkConnected(Context context) {
        updateNetWorkType(context);
        return isAvailable();
    }
}
