package com.vivo.speechsdk.module.api.net;

/**
 * Watches the quality of registered websockets and reports low quality to its listener.
 */
public interface INetMonitor {

    /** Timeouts that count as low quality. */
    interface Policy {
        int asrTimeout();

        int connectTimeout();
    }

    void register(IWebSocket webSocket);

    void unregister(IWebSocket webSocket);

    void setListener(NetQualityListener listener);

    void setPolicy(Policy policy);

    void monitorStart();

    void monitorStop();
}
