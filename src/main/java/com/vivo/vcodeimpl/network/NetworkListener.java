/*
 * Declares a callback for network-type changes and the broadcast receiver that drives it.
 * NetworkMonitor is a single instance that registers for connectivity broadcasts when its first
 * listener is added and unregisters when the last is removed. On each broadcast it re-reads the
 * network type. Only when the type differs from the last one seen does it post a task to
 * VCodeThreadPool, which passes a Bundle to every listener.
 */
package com.vivo.vcodeimpl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

import java.util.HashSet;

public interface NetworkListener {

    /**
     * 回调网络变化监听
     * @param data 网络变化参数
     */
    void onNetworkChanged(Bundle data);

    /**
     * 接收网络变化广播，负责分发回调
     */
    class NetworkMonitor extends BroadcastReceiver {

        // 当前网络状态
        private int networkType;
        // 是否进行了网络广播注册
        private boolean registered;
        // 注册的网络监听器
        private final HashSet<NetworkListener> listeners = new HashSet<>();

        /**
         * Created eagerly when NetworkMonitor is first loaded. Its constructor reads the context
         * from TrackerConfigImpl, so that context is used from the first getInstance() call on.
         */
        private static final NetworkMonitor INSTANCE = new NetworkMonitor();

        private NetworkMonitor() {
            NetworkUtils.updateNetWorkType(TrackerConfigImpl.getInstance().getContext());
            networkType = NetworkUtils.getNetWorkType();
        }

        static NetworkMonitor getInstance() {
            return INSTANCE;
        }

        private void registerReceiver2() {
            registered = true;
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.setPriority(1000);
            TrackerConfigImpl.getInstance().getContext().registerReceiver(this, filter);
        }

        private void unregisterReceiver2() {
            Context context =  TrackerConfigImpl.getInstance().getContext();
            context.unregisterReceiver(this);
            registered = false;
        }

        boolean addListener(NetworkListener listener) {
            synchronized (listeners) {
                boolean added = listeners.add(listener);
                // The registered flag is read and changed only under the listeners lock, so the
                // receiver is registered once no matter how many listeners are added.
                if (added && !registered) {
                    registerReceiver2();
                }
                return added;
            }
        }

        boolean removeListener(NetworkListener listener) {
            synchronized (listeners) {
                boolean removed = listeners.remove(listener);
                // Unregistering happens only on a removal that empties the set; a failed removal
                // on an empty set does not unregister again.
                if (removed && listeners.isEmpty()) {
                    unregisterReceiver2();
                }
                return removed;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtils.updateNetWorkType(TrackerConfigImpl.getInstance().getContext());
            int nType = NetworkUtils.getNetWorkType();
            // Broadcasts that leave the type unchanged are dropped, so listeners hear only real
            // changes.
            if (nType != networkType) {
                networkType = nType;
                LogUtil.i(TAG, "on connectivity changed " + nType);
                final int newType = nType;
                VCodeThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // One Bundle instance, holding the new type under "network_type", is
                        // shared by all listeners in this round.
                        Bundle data = new Bundle(1);
                        data.putInt("network_type", newType);
                        synchronized (listeners) {
                            // The lock is reentrant, so a listener that unregisters itself from
                            // the callback changes the set while the lock is held. Iterating a
                            // copy keeps that change from breaking the loop.
                            for (NetworkListener listener : new HashSet<>(listeners)) {
                                listener.onNetworkChanged(data);
                            }
                        }
                    }
                });
            }
        }

        private static final String TAG = RuleUtil.genTag(NetworkMonitor.class);
    }
}
