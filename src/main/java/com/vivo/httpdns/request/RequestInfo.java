package com.vivo.httpdns.request;

/**
 * One request of the resolver: a host lookup, or (host null) a config update. A cached lookup
 * goes to the device's own DNS instead of the HttpDNS server.
 */
public class RequestInfo {
    private final String host;
    private final boolean config;
    private boolean cached;

    RequestInfo(String host, boolean config) {
        this.host = host;
        this.config = config;
    }

    public String getHost() {
        return host;
    }

    public boolean isConfig() {
        return config;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
