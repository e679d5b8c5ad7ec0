/*
 * Adapts IWebSocket onto an OkhttpWebSocket, reusing a pooled connection when one matches the URL.
 * connect is the only place the socket is set; until then every call does nothing, send and close
 * return false and state reports 0. The event listener is handed to the socket only during
 * connect, so it must be set before connecting to take effect.
 */
package com.vivo.speechsdk.module.net.websocket;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.IWebSocket;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.WebSocketEventListener;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.net.utils.RequestConverter;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CompatibleWebSocket implements IWebSocket {

    private static final String TAG = "WebSocketCompatible";
    ConnectionPool pool;
    OkHttpClient client;
    OkhttpWebSocket socket;
    IConnectionPolicy connectionPolicy;
    WebSocketEventListener eventListener;
    IHostSelector hostSelector;

    public CompatibleWebSocket(ConnectionPool pool,
                               OkHttpClient client,
                               IConnectionPolicy connectionPolicy, IHostSelector hostSelector) {
        this.pool = pool;
        this.client = client;
        this.connectionPolicy = connectionPolicy;
        this.hostSelector = hostSelector;
    }

    public void ping(String ping) {
        if (socket != null) {
            socket.ping(ping);
        }
    }

    @Override
    public boolean send(byte[] bytes) {
        return socket != null && socket.send(bytes);
    }

    @Override
    public long queueSize() {
        // No send queue is tracked here; always 0.
        return 0;
    }

    @Override
    public void cancel() {
        if (socket != null) {
            socket.cancel();
        }
    }

    @Override
    public boolean close(int i, String s) {
        return socket != null && socket.close(i, s);
    }

    @Override
    public synchronized void connect(Req request, WebSocketListener listener) {
        Request req = RequestConverter.toRequest(request);
        ConnectionPool.PoolMember member = pool.acquireConnection(req.url().toString());

        if (member != null) {
            if (member instanceof OkhttpWebSocket) {
                this.socket = (OkhttpWebSocket) member;
            } else {
                LogUtil.w(TAG, "find a available connection , but not same object");
            }
        }

        // For a preload, an existing socket is left as is and not redialed.
        if (socket != null && request.preload()) {
            LogUtil.w(TAG, "find a available connection , do not reconnect");
            return;
        }

        if (socket == null) {
            // Created with no looper; addConnection ignores it while pooling is disabled.
            socket = new OkhttpWebSocket(pool, client, connectionPolicy, hostSelector, null, request.isCacheEnable(), request.isRetryEnable(), request.pingInterval());
            pool.addConnection(socket);
        }
        socket.setWebSocketEventListener(eventListener);
        socket.connect(req, listener);
    }

    @Override
    public boolean send(String req) {
        return socket != null && socket.send(req);
    }

    @Override
    public void setEventListener(WebSocketEventListener listener) {
        eventListener = listener;
    }

    @Override
    public int state() {
        return socket != null ? socket.getState() : 0;
    }

    @Override
    public void start() {
        if (socket != null) {
            socket.start();
        }
    }
}
