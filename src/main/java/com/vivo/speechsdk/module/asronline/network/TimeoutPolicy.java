package com.vivo.speechsdk.module.asronline.network;

import com.vivo.speechsdk.module.api.net.INetMonitor;

/**
 * ASR result and connect timeouts, in ms, for the net monitor.
 */
public class TimeoutPolicy implements INetMonitor.Policy {

    private final int asrTimeout;
    private final int connectTimeout;

    public TimeoutPolicy(int asrTimeout, int connectTimeout) {
        this.asrTimeout = asrTimeout;
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int asrTimeout() {
        return asrTimeout;
    }

    @Override
    public int connectTimeout() {
        return connectTimeout;
    }
}
