package com.vivo.speechsdk.module.net.websocket;

import android.os.Looper;

import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;

import okhttp3.OkHttpClient;

/**
 * The pooled websocket that WebSocketProxy hands out; it belongs to the looper of its session.
 */
public class WebSocket extends OkhttpWebSocket {

    public WebSocket(ConnectionPool pool, OkHttpClient client, IConnectionPolicy policy,
                     IHostSelector hostSelector, Looper looper, boolean cacheEnable,
                     boolean retryEnable, int pingInterval) {
        super(pool, client, policy, hostSelector, looper, cacheEnable, retryEnable, pingInterval);
    }
}
