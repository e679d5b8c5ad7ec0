package com.vivo.agent.base.web;

import com.vivo.agent.base.web.dns.DnsProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's shared HTTP client: names resolved through the HttpDNS provider, 10-second timeouts,
 * retried on connection failure. Built once; every API service uses it.
 */
public class WebClientManager {
    private static volatile WebClientManager sInstance;
    private final OkHttpClient mOkHttpClient;

    private WebClientManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .dns(DnsProvider.getInstance())
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static WebClientManager getInstance() {
        if (sInstance == null) {
            synchronized (WebClientManager.class) {
                if (sInstance == null) {
                    sInstance = new WebClientManager();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
