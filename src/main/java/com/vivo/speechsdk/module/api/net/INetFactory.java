package com.vivo.speechsdk.module.api.net;

import android.os.Looper;

import com.vivo.speechsdk.worker.Factory;

/**
 * What the Net module hands out: websockets, an HTTP client, the network state, a DNS
 * pre-resolver and a quality monitor.
 */
public interface INetFactory extends Factory {

    interface IDnsFinder {
        void find(String host);
    }

    interface IHttpClient {
        void request(Req req, Callback callback);

        /** Blocking request; null on a transport failure. */
        Resp execute(Req req);
    }

    /** type 1: plain socket, 2: socket watched by the net monitor. */
    IWebSocket createWebSocket(IConnectionPolicy policy, IHostSelector hostSelector, Looper looper,
                               int type);

    IHttpClient createHttpClient();

    INetworkState createNetworkState();

    IDnsFinder getDnsFinder();

    INetMonitor getNetMonitor();
}
