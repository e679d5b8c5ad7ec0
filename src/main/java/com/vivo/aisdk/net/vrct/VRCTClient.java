package com.vivo.aisdk.net.vrct;

/**
 * The real-time connection to the assistant's server. This build opens no such connection, so
 * it reports not connected.
 */
public class VRCTClient {

    private static final VRCTClient INSTANCE = new VRCTClient();
    private volatile boolean connected = false;

    public static VRCTClient getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }
}
