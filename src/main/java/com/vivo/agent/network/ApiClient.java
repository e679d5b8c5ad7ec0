/*
 * Builds and caches the Retrofit client and MainApi service for the main API, and creates uncached
 * services for a feeds host and for requests with custom timeouts. The cached pair is created
 * lazily under a lock on ApiClient.class and uses the OkHttpClient from WebClientManager, Gson
 * conversion and RxJava2 call adapters.
 */
package com.vivo.agent.network;

import com.vivo.agent.autotest.SystemProperties2;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.web.WebClientManager;
import com.vivo.agent.base.web.dns.DnsProvider;
import com.vivo.agent.network.api.MainApi;
import com.vivo.agent.network.api.NewsApi;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static volatile ApiClient instance;

    private Retrofit retrofit;
    private MainApi apiService;

    /**
     * Double-checked lazy singleton; instance is volatile so another thread cannot see a partly
     * built object.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /** The main API server: persist.vivo.agent.baseurl when set as the client is built, else RECOMMEND_BASE_URL. */
    private String getBaseUrl() {
        return SystemProperties2.getPropertyOrDefault("persist.vivo.agent.baseurl", CommonParamsUtils.RECOMMEND_BASE_URL);
    }

    /**
     * Built once on first use, so the base URL property is read only then; later changes to it do
     * not affect this Retrofit.
     */
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    retrofit = buildRetrofit();
                }
            }
        }
        return retrofit;
    }

    public MainApi getApiService() {
        if (apiService == null) {
            synchronized (ApiClient.class) {
                // apiService may be requested before getRetrofit was ever called, so the Retrofit
                // is built here too, under the same lock.
                if (retrofit == null) {
                    retrofit = buildRetrofit();
                }

                if (apiService == null) {
                    apiService = retrofit.create(MainApi.class);
                }
            }
        }
        return apiService;
    }

    private Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(WebClientManager.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Builds a new Retrofit with a fixed feeds base URL on every call; nothing is cached, so each
     * call pays the build cost again.
     */
    public NewsApi getFeedsService() {
        return new Retrofit.Builder().baseUrl("https://feeds-pre.example/")
                .client(WebClientManager.getInstance().getOkHttpClient()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                .create(NewsApi.class);
    }

    /**
     * Timeouts are in seconds; for example 5, 10, 10 gives a 5 s connect timeout and 10 s read and
     * write timeouts. A fresh client and base URL lookup happen on each call.
     */
    public MainApi createApiService(int connectTimeout, int readTimeout, int writeTimeout) {
        return buildRetrofitWithTimeouts(connectTimeout, readTimeout, writeTimeout).create(MainApi.class);
    }

    private Retrofit buildRetrofitWithTimeouts(int connectTimeout, int readTimeout, int writeTimeout) {
        // Uses its own OkHttpClient instead of the shared one, with connection-failure retries
        // turned off and name lookups through DnsProvider.
        OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(false).
                connectTimeout(connectTimeout, TimeUnit.SECONDS).
                readTimeout(readTimeout, TimeUnit.SECONDS).writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .dns(DnsProvider.getInstance()).build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
