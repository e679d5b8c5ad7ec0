/*
 * Watches connectivity and forwards changes to one NetChangeListener. It uses
 * ConnectivityManager.registerNetworkCallback on Android M and later, and a CONNECTIVITY_ACTION
 * broadcast receiver before that. Each path refreshes NetworkUtils' network state once at
 * registration, then refreshes on each gain or broadcast before notifying the listener. Any
 * Throwable during setup is caught and makes register return false.
 */
package com.vivo.httpdns.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.util.NetworkUtils;

public class NetStateObserver {
    private static final String TAG = "NetStateObserver";
    private ConnectivityManager.NetworkCallback networkCallback;
    private BroadcastReceiver receiver;
    Context context;

    public NetStateObserver(Context context) {
        this.context = context;
    }

    public boolean register(final NetChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android M及以上
            try {
                networkCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        // onAvailable refreshes state before notifying, while onLost notifies
                        // without refreshing.
                        NetworkUtils.refreshNetwork(context);
                        listener.onNetworkChanged();
                    }

                    @Override
                    public void onLost(Network network) {
                        listener.onNetworkChanged();
                    }
                };
                // Refreshing before registration records the current network right away, before
                // any callback arrives.
                NetworkUtils.refreshNetwork(context);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A default NetworkRequest.Builder is passed, so the request carries only the
                // builder's default capabilities.
                connectivityManager.registerNetworkCallback(
                        new NetworkRequest.Builder().build(),
                        networkCallback);
            } catch (Throwable e) {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "registerNetworkCallback", e);
                }
                return false;
            }
        } else {
            // On this branch a second register call on the same observer returns false instead of
            // registering another receiver.
            if (receiver != null) {
                return false;
            }
            try {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Uses the context handed to onReceive, which shadows the field of the
                        // same name.
                        NetworkUtils.refreshNetwork(context);
                        listener.onNetworkChanged();
                    }
                };
                NetworkUtils.refreshNetwork(context);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, filter);
            } catch (Throwable e) {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "registerNetworkReceiver", e);
                }
                return false;
            }
        }
        return true;
    }

}
