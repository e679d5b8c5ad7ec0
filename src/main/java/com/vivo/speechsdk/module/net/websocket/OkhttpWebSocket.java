package com.vivo.speechsdk.module.net.websocket;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.WebSocketEventListener;
import com.vivo.speechsdk.module.api.net.WebSocketListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * A pooled websocket on okhttp. With caching on, a close with code 1001 ("session end") keeps the
 * socket open and idle in the pool, so the next session with an accepted URL reuses it; its
 * callbacks then go to the new session's listener.
 */
public class OkhttpWebSocket extends AbstractConnection implements ConnectionPool.PoolMember {

    private static final String TAG = "OkhttpWebSocket";
    private static final int CODE_SESSION_END = 1001;
    private static final long CONNECT_TIMEOUT_MS = 5000;

    protected final ConnectionPool pool;
    protected final OkHttpClient client;
    protected final IConnectionPolicy connectionPolicy;
    protected final Looper looper;
    protected final boolean cacheEnable;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private volatile okhttp3.WebSocket socket;
    private volatile long idleAt;
    private WebSocketEventListener eventListener;

    public OkhttpWebSocket(ConnectionPool pool, OkHttpClient client, IConnectionPolicy policy,
                           IHostSelector hostSelector, Looper looper, boolean cacheEnable,
                           boolean retryEnable, int pingInterval) {
        super(retryEnable, hostSelector);
        this.pool = pool;
        this.client = pingInterval > 0
                ? client.newBuilder().pingInterval(pingInterval, TimeUnit.MILLISECONDS).build()
                : client;
        this.connectionPolicy = policy;
        this.looper = looper;
        this.cacheEnable = cacheEnable;
    }

    public void setWebSocketEventListener(WebSocketEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void connect(Request request, WebSocketListener listener) {
        // A pooled socket still open is handed to the new session as it is.
        if (socket != null && checkState(STATE_OPEN | STATE_IDLE | STATE_ACTIVE)) {
            dispatcher.setDelegate(listener);
            setIntoUse();
            listener.onOpen(1);
            return;
        }
        super.connect(request, listener);
    }

    @Override
    public void doConnect(Request request, final WebSocketListener listener) {
        dispatcher.setDelegate(listener);
        setState(STATE_HAND_SHAKE);
        LogUtil.i(TAG, "connect | " + request.url().host());
        socket = client.newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                // A socket closed while its handshake ran stays closing.
                if (!checkState(STATE_CLOSING | STATE_CLOSED)) {
                    setState(STATE_ACTIVE);
                }
                onConnectSuccess();
                dispatcher.onOpen(0);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                dispatcher.onMessage(text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                dispatcher.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                setState(STATE_CLOSING);
                dispatcher.onClosing(code, reason);
                webSocket.close(code == 1005 ? 1000 : code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                setState(STATE_CLOSED);
                pool.removeConnection(OkhttpWebSocket.this);
                dispatcher.onClosed(code, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                if (onConnectFailed(t) == CONNECT_FAILED_RECONNECT) {
                    return;
                }
                setState(STATE_ERROR);
                pool.removeConnection(OkhttpWebSocket.this);
                dispatcher.onFailure(t, response == null ? 0 : response.code(),
                        readResponseBody(response));
            }
        });
    }

    @Override
    public long connectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    @Override
    public int getState() {
        return super.getState();
    }

    public void start() {
        setIntoUse();
    }

    public void ping(String ping) {
        if (socket != null) {
            socket.send(ByteString.encodeUtf8(ping));
        }
    }

    public boolean send(String text) {
        return socket != null && socket.send(text);
    }

    public boolean send(byte[] bytes) {
        return socket != null && socket.send(ByteString.of(bytes));
    }

    public void cancel() {
        if (socket != null) {
            socket.cancel();
            setState(STATE_CLOSED);
            pool.removeConnection(this);
        }
    }

    public boolean close(int code, String reason) {
        if (socket == null) {
            return false;
        }
        if (cacheEnable && code == CODE_SESSION_END && pool.isPoolEnabled()
                && pool.containsConnection(this) && checkState(STATE_OPEN | STATE_ACTIVE)) {
            // Kept for the next session; for the session that ends here the socket is closed.
            dispatcher.onClosed(code, reason);
            dispatcher.setDelegate(null);
            idleAt = SystemClock.elapsedRealtime();
            setState(STATE_IDLE);
            return true;
        }
        setState(STATE_CLOSING);
        return socket.close(code, reason);
    }

    @Override
    public boolean isAvailable(Uri toUri) {
        Request request = request();
        if (request == null || connectionPolicy == null || !isIdle()) {
            return false;
        }
        return connectionPolicy.isAvailable(toUri, Uri.parse(request.url().toString()));
    }

    @Override
    public boolean isIdle() {
        return checkState(STATE_IDLE);
    }

    @Override
    public long idleAtTime() {
        return isIdle() ? idleAt : SystemClock.elapsedRealtime();
    }

    @Override
    public void setIntoUse() {
        if (socket != null && checkState(STATE_IDLE | STATE_OPEN)) {
            setState(STATE_ACTIVE);
        }
    }

    @Override
    public void destroy() {
        if (socket != null) {
            socket.close(1000, "destroy");
        }
        setState(STATE_CLOSED);
    }
}
