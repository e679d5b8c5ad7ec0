package com.vivo.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the SDK last read it. In strict sensitive mode the SDK reads no network
 * details (type stays unknown).
 */
public final class NetworkUtils {
    private static volatile boolean sensitiveStrict;
    private static volatile boolean connected = true;
    private static volatile String networkType = "unknown";

    private NetworkUtils() {
    }

    public static void updateSensitiveMode(Context context, boolean strict) {
        sensitiveStrict = strict;
        if (context != null) {
            refreshNetwork(context);
        }
    }

    public static void refreshNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            connected = info == null || info.isConnected();
            networkType = sensitiveStrict || info == null ? "unknown" : info.getTypeName();
        } catch (Throwable t) {
            connected = true;
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getNetworkType() {
        return networkType;
    }
}
