package com.vivo.upgradelibrary.common.upgrademode.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;

/**
 * Waits for the network to come back after a failed download and then asks the listener to
 * retry, on wifi or on mobile data, after the policy's interval.
 */
final class NetworkRetryHelper {
    private static final String TAG = "NetworkRetryHelper";

    interface NetworkListener {
        void onNetworkLost();

        void onMobileRetry();

        void onWifiRetry();
    }

    /**
     * Up to 30 retries; 5 s on wifi, 10 s on mobile data.
     */
    static final NetworkRetryPolicy DEFAULT_POLICY = new NetworkRetryPolicy() {
        @Override
        public boolean shouldRetry(int retryCount) {
            return retryCount < 30;
        }

        @Override
        public int getRetryInterval(boolean isWifiRetry) {
            return isWifiRetry ? 5000 : 10000;
        }
    };

    private final NetworkListener listener;
    private final NetworkRetryPolicy policy = DEFAULT_POLICY;
    private int retryCount;
    private boolean registered;
    private boolean wifiRetry;
    private final SupportWaitTask waitTask = new SupportWaitTask(new Runnable() {
        @Override
        public void run() {
            if (wifiRetry) {
                listener.onWifiRetry();
            } else {
                listener.onMobileRetry();
            }
        }
    });
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtils.getNetworkType(context);
            if (type == NetworkUtils.TYPE_NONE) {
                waitTask.cancel();
                listener.onNetworkLost();
                return;
            }
            if (!policy.shouldRetry(retryCount)) {
                UpgradeLogger.info(TAG, "no more retries");
                return;
            }
            retryCount++;
            wifiRetry = type == NetworkUtils.TYPE_WIFI;
            waitTask.waitFor(policy.getRetryInterval(wifiRetry));
        }
    };

    NetworkRetryHelper(NetworkListener listener) {
        this.listener = listener;
    }

    void start(Context context) {
        if (registered || context == null) {
            return;
        }
        registered = true;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void stop(Context context) {
        waitTask.cancel();
        if (!registered || context == null) {
            return;
        }
        registered = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            UpgradeLogger.warn(TAG, "unregister " + e);
        }
    }
}
