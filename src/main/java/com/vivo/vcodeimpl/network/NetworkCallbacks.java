/*
 * Static entry points that add or remove a network-change listener on the shared NetworkMonitor.
 * Null gives false; otherwise the result says whether the listener set actually changed.
 */
package com.vivo.vcodeimpl.network;

/**
 * 网络状态监听注册/反注册接口
 */
public class NetworkCallbacks {

    /**
     * 注册网络状态变化监听器
     * @param listener 监听器
     */
    public static boolean register(final NetworkListener listener) {
        if (listener == null) {
            return false;
        }
        return NetworkListener.NetworkMonitor.getInstance().addListener(listener);
    }

    /**
     * 反注册网络状态变化监听器
     * @param listener 监听器
     */
    public static boolean unregister(final NetworkListener listener) {
        if (listener == null) {
            return false;
        }
        return NetworkListener.NetworkMonitor.getInstance().removeListener(listener);
    }

}
