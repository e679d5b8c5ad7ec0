package com.vivo.vcode.interf.net;

/**
 * Told of the bytes each SDK request used, with the traffic type code and whether it went over
 * wifi.
 */
public interface INetworkTraffic {
    void onTrafficUsed(long length, int code, boolean isWifi);
}
