package com.vivo.agent.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.vivo.agent.base.app.BaseApplication;

/**
 * Network state of the app. Network types: 0 none, 1 Wi-Fi, 2 mobile, 3 other (ethernet, VPN...).
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils2";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    private static ConnectivityManager manager(Context context) {
        if (context == null) {
            context = BaseApplication.Companion.getContext();
        }
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = manager(context);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                return TYPE_OTHER;
        }
    }

    public static int getNetworkType() {
        return getNetworkType(null);
    }

    public static int getConnectType(Context context) {
        return getNetworkType(context);
    }

    public static int getConnectionType(Context context) {
        return getNetworkType(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(null);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected(null);
    }

    public static boolean isConnected() {
        return isNetworkConnected(null);
    }

    public static boolean isOnline() {
        return isNetworkConnected(null);
    }

    public static boolean isOfflineMode() {
        return !isNetworkConnected(null);
    }

    public static boolean isMobileNetwork() {
        return getNetworkType(null) == TYPE_MOBILE;
    }

    /**
     * True when the active network passed the system's internet check.
     */
    public static boolean isNetworkValidated() {
        ConnectivityManager cm = manager(null);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * A mobile link of 2G class counts as weak; so does no link at all.
     */
    public static boolean isNetworkWeak(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return true;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static void registerNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager cm = manager(null);
        if (cm == null || callback == null) {
            return;
        }
        try {
            cm.registerDefaultNetworkCallback(callback);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerNetworkCallback", e);
        }
    }

    public static void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        ConnectivityManager cm = manager(null);
        if (cm == null || callback == null) {
            return;
        }
        try {
            cm.unregisterNetworkCallback(callback);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterNetworkCallback", e);
        }
    }
}
