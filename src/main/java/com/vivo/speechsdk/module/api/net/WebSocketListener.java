package com.vivo.speechsdk.module.api.net;

public interface WebSocketListener {

    void onOpen(int code);

    void onMessage(String text);

    void onMessage(byte[] bytes);

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, int code, String message);
}
