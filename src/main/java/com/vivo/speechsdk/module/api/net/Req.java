package com.vivo.speechsdk.module.api.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request of the SDK's net module: a URL, headers, an optional POST body and the websocket
 * options (retry, ping interval, connection reuse, preload).
 */
public class Req {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final ReqBody body;
    private final boolean retryEnable;
    private final int pingInterval;
    private final boolean cacheEnable;
    private final boolean preload;

    private Req(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
        retryEnable = builder.retryEnable;
        pingInterval = builder.pingInterval;
        cacheEnable = builder.cacheEnable;
        preload = builder.preload;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public ReqBody body() {
        return body;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }

    public int pingInterval() {
        return pingInterval;
    }

    public boolean isCacheEnable() {
        return cacheEnable;
    }

    public boolean preload() {
        return preload;
    }

    public static class Builder {
        private String url;
        private String method = METHOD_GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private ReqBody body;
        private boolean retryEnable;
        private int pingInterval;
        private boolean cacheEnable;
        private boolean preload;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder post(ReqBody body) {
            this.method = METHOD_POST;
            this.body = body;
            return this;
        }

        public Builder retryEnable(boolean enable) {
            this.retryEnable = enable;
            return this;
        }

        public Builder pingInterval(int intervalMs) {
            this.pingInterval = intervalMs;
            return this;
        }

        public Builder cacheEnable(boolean enable) {
            this.cacheEnable = enable;
            return this;
        }

        public Builder preload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Req build() {
            return new Req(this);
        }
    }
}
