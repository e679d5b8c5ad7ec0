package com.vivo.speechsdk.module.api.net;

public interface IWebSocket {

    void connect(Req request, WebSocketListener listener);

    void start();

    boolean send(String text);

    boolean send(byte[] bytes);

    long queueSize();

    boolean close(int code, String reason);

    void cancel();

    int state();

    void setEventListener(WebSocketEventListener listener);
}
