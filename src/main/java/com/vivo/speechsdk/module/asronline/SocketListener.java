package com.vivo.speechsdk.module.asronline;

import android.os.Bundle;

/**
 * Callbacks a socket client uses to report its connection lifecycle, link quality, errors and raw
 * result JSON to OnlineAsrService.
 */
public interface SocketListener {
    void onClosed(int mCode);
    void onError(int mCode, String msg);
    void onEvent(int ev, Bundle bundle);
    void onLowQuality(int requestCount);
    void onOpen(int connTime);
    void onResult(String resultJson);
}
