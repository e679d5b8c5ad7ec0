package com.vivo.speechsdk.module.net.utils;

import com.vivo.speechsdk.module.api.net.IHostSelector;

/**
 * The host that last connected, preferred for the next connection when it belongs to the
 * selector.
 */
public class HostCache {

    private static final HostCache INSTANCE = new HostCache();
    private volatile String lastHost;

    public static HostCache getInstance() {
        return INSTANCE;
    }

    public void saveHost(String host) {
        lastHost = host;
    }

    public String getPreferredHost(IHostSelector selector) {
        String host = lastHost;
        if (host != null && selector != null && selector.hosts() != null
                && selector.hosts().contains(host)) {
            return host;
        }
        return null;
    }
}
