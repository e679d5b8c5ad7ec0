/*
 * Runs one streaming speech-recognition session over a WebSocket. The caller calls start, then
 * begin, writeAudio and one of pause, release, cancel or finish. Each call moves the shared state
 * through the STATE_* values, and audio that arrives before the start protocol frame is sent is
 * queued in audioCache. Callbacks from the socket and the network monitor are reposted to the
 * Handler built on the caller's Looper, so SocketListener methods run on that Looper's thread.
 * handleFailure maps exceptions to numeric error codes and picks the close or error path from the
 * current state.
 */
package com.vivo.speechsdk.module.asronline.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.asr.SessionTracker;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.INetMonitor;
import com.vivo.speechsdk.module.api.net.IWebSocket;
import com.vivo.speechsdk.module.api.net.NetQualityListener;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.asronline.SocketListener;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsrWebSocketClient {
    /**
     * Session states: IDLE until start, CONNECTING while the socket opens, OPEN once connected,
     * SENDING after the start frame goes out, CLOSED after pause or release, CANCELED after
     * cancel, and FINISHED after finish.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_CLOSED = 4;
    public static final int STATE_CANCELED = 5;
    public static final int STATE_FINISHED = 6;

    /**
     * The ASR timeout seeds the monitor policy in start until begin replaces it with the caller's
     * key_asr_time_out; the connect default matches the literal 2000 read from params.
     */
    public static final int DEFAULT_ASR_TIME_OUT_MS = 5000;
    public static final int DEFAULT_CONNECT_TIME_OUT_MS = 2000;

    private static final String LOG_TAG = "AsrWsService";

    /**
     * EVENT_OPEN travels as arg1 of MSG_EVENT when the first audio frame after an open is sent, so
     * the listener receives onEvent(100, null).
     */
    public static final int EVENT_OPEN = 100;
    public static final int EVENT_MESSAGE = 101;

    public static final int EVENT_CONNECTED = EVENT_OPEN;
    private static final String HEADER_IMEI = "imei";
    private static final String HEADER_VAID = "vaid";
    private static final String HEADER_APPID = "appid";

    /**
     * Handler message ids. Network callbacks post them and messageCallback dispatches them on the
     * Looper thread.
     */
    private static final int MSG_OPEN = 100;
    private static final int MSG_MESSAGE = 101;
    private static final int MSG_CLOSING = 102;
    private static final int MSG_CLOSED = 103;
    private static final int MSG_ERROR = 104;
    private static final int MSG_LOW_QUALITY = 105;
    private static final int MSG_EVENT = 106;
    public static final int MSG_NET_INFO = 107;

    private final INetFactory netFactory;
    /**
     * Volatile so that unsynchronized reads such as isActive and handleResult see the latest
     * value; writes go through setStatus or the direct assignment in start.
     */
    private volatile int state = STATE_IDLE;
    private boolean reuseConnection = false;
    /**
     * Created anew by each start, so methods that touch it first return early in IDLE, before any
     * start has run.
     */
    private ConcurrentLinkedDeque<byte[]> audioCache;
    private IWebSocket webSocket;
    private final Handler handler;
    private Bundle params;
    /**
     * Parameters passed to begin; non-null only between begin and pause, release, cancel or
     * finish, and the start and end frames are sent only while it is set.
     */
    private Bundle curParams;
    private SocketListener listener;

    /**
     * Chooses the DNS name to pre-resolve from the same authentication flag that start uses,
     * default true, so the lookup can run before the first connect; with no "Net" factory
     * registered, start later does nothing.
     */
    public AsrWebSocketClient(Bundle params, Looper looper) {
        handler = new Handler(looper, messageCallback);
        boolean newAuth = params.getBoolean("key_new_authentication_enable", true);
        netFactory = (INetFactory) ModuleManager.getInstance().getFactory("Net");
        if (netFactory != null) {
            netFactory.getDnsFinder().find(newAuth ? "asr-primary.example" : "asr-legacy.example");
        }
    }

    /**
     * Runs on the Looper passed to the constructor, so listener callbacks never run on the
     * socket's own thread.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN:
                    // Clearing the first-frame time on each open makes the next sendFrame post
                    // EVENT_OPEN again for this connection.
                    firstFrameTime = 0;
                    listener.onOpen(msg.arg1);
                    handleOpen();
                    break;
                case MSG_MESSAGE:
                    handleResult((String) msg.obj);
                    break;
                case MSG_CLOSING:
                    String closingMsg = "server closing code " + msg.arg1 + " reason " + toSafeString(msg.obj);
                    LogUtil.w(LOG_TAG, closingMsg);
                    // A server-initiated closing is reported through handleError with code 15103.
                    // While the session is active that raises onError and finishes the session;
                    // after pause, release or cancel it only raises onClosed.
                    handleError(15103, closingMsg);
                    break;
                case MSG_CLOSED:
                    LogUtil.w(LOG_TAG, "closed code " + msg.arg1 + " reason " + toSafeString(msg.obj));
                    listener.onClosed(msg.arg1);
                    break;
                case MSG_ERROR:
                    handleError(msg.arg1, (String) msg.obj);
                    break;
                case MSG_LOW_QUALITY:
                    listener.onLowQuality(msg.arg1);
                    break;
                case MSG_EVENT:
                    listener.onEvent(msg.arg1, null);
                    break;
                case MSG_NET_INFO:
                    // Net-info messages use the message id itself, 107, as the event id and carry
                    // the monitor's Bundle.
                    listener.onEvent(msg.what, (Bundle) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run; the plain Handler
            // built here leaves it empty.
            return false;
        }
    };

    private boolean isActive() {
        return state == STATE_OPEN || state == STATE_CONNECTING || state == STATE_SENDING;
    }

    /**
     * When the socket opens while CONNECTING, marks OPEN and, if begin already set curParams,
     * sends the start frame, switches to SENDING and drains queued audio. Without begin it stays
     * OPEN and waits for begin or writeAudio to send the start frame.
     */
    private synchronized void handleOpen() {
        LogUtil.i(LOG_TAG, "ASR WS doOpen | " + state);
        if (state == STATE_CONNECTING) {
            setStatus(STATE_OPEN);
            if (sendStartProtocol()) {
                setStatus(STATE_SENDING);
                flushAudioCache();
            }
        }
        if (state == STATE_CLOSED) {
            if (sendStartProtocol()) {
                flushAudioCache();
                sendEndProtocol();
            }
        }
        if (state == STATE_CANCELED) {
            if (sendStartProtocol()) {
                sendEndProtocol();
            }
        }
    }

    /**
     * poll removes frames oldest-first until the deque is empty, so queued audio reaches the
     * server in the order it was written and before any newer frame.
     */
    private void flushAudioCache() {
        if (!audioCache.isEmpty()) {
            LogUtil.i(LOG_TAG, "缓存音频队列大小 size=" + audioCache.size());
            byte[] data;
            while ((data = audioCache.poll()) != null) {
                LogUtil.i(LOG_TAG, "送缓存队列数据 data=" + data);
                sendFrame(data);
            }
        }
    }

    /**
     * Sends the end-of-audio text marker as bytes. The frame count in the log is the number sent
     * since the last begin.
     */
    private void sendEndProtocol() {
        if (webSocket != null && curParams != null) {
            LogUtil.i(LOG_TAG, "sendEndProtocol send to cloud frame count=" + frameCount);
            webSocket.send("--end--".getBytes());
        }
    }

    /**
     * The start frame is built from curParams, so it returns false before begin and after a stop;
     * callers then keep caching instead of switching to SENDING.
     */
    private boolean sendStartProtocol() {
        if (webSocket != null && curParams != null) {
            LogUtil.i(LOG_TAG, "sendStartProtocol ");
            webSocket.send(AsrProtocol.getStartAsrParams(curParams));
            return true;
        }
        return false;
    }

    /**
     * Detaches this socket from the monitor and stops it; a no-op when start did not enable
     * monitoring.
     */
    private void stopNetMonitor() {
        if (netMonitor != null) {
            netMonitor.unregister(webSocket);
            netMonitor.monitorStop();
        }
    }

    /**
     * Sends the close marker frame first, then closes with code 1002.
     */
    private void closeGracefully() {
        if (webSocket != null) {
            LogUtil.i(LOG_TAG, "trueClose ");
            webSocket.send("--close--".getBytes());
            webSocket.close(1002, "close");
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean isStopped() {
        return state == STATE_FINISHED;
    }

    /**
     * Closes with code 1001 and sends no close marker frame.
     */
    private void closeAbruptly() {
        if (webSocket != null) {
            LogUtil.i(LOG_TAG, "falseClose ");
            webSocket.close(1001, "session end");
        }
    }

    /**
     * Ends the session for good. Any active state sends the end frame only if audio was flowing,
     * closes with the marker and drops queued audio. FINISHED is set even from IDLE, after which
     * every other public method returns early.
     */
    public synchronized void finish() {
        if (state != STATE_IDLE && state != STATE_FINISHED) {
            stopNetMonitor();
            if (state == STATE_SENDING) {
                sendEndProtocol();
            }
            closeGracefully();
            audioCache.clear();
            curParams = null;
        }
        setStatus(STATE_FINISHED);
    }

    /**
     * Stops the session but keeps state short of FINISHED: a connecting socket gets the close
     * marker, an open one is closed abruptly, and a sending one only gets the end frame while its
     * socket stays up.
     */
    public synchronized void pause() {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return;
        }
        stopNetMonitor();
        if (state == STATE_CONNECTING) {
            closeGracefully();
        }
        if (state == STATE_OPEN) {
            closeAbruptly();
        }
        if (state == STATE_SENDING) {
            sendEndProtocol();
        }
        setStatus(STATE_CLOSED);
        curParams = null;
    }

    /**
     * Resets the cache and state, builds the signed request and opens the socket asynchronously;
     * onOpen later drives handleOpen. Without a "Net" factory it returns before touching any
     * field.
     */
    public synchronized void start(Bundle params, SocketListener listener) {
        if (netFactory == null) {
            return;
        }
        this.params = params;
        this.listener = listener;
        audioCache = new ConcurrentLinkedDeque<>();
        state = STATE_CONNECTING;
        reuseConnection = this.params.getBoolean("key_connection_resue_enable", false);
        String did = params.getString("key_did");
        String vaid = params.getString("key_vaid");
        String appid = params.getString("key_appid");

        boolean newAuth = this.params.getBoolean("key_new_authentication_enable", true);
        String timestamp;
        // The new scheme uses whole seconds and the old one milliseconds; for example 12345678 ms
        // gives "12345" or "12345678". The same string goes into the URL and the auth headers.
        if (newAuth) {
            timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        } else {
            timestamp = String.valueOf(System.currentTimeMillis());
        }
        String url = AsrProtocol.buildWsUrl(this.params, timestamp, newAuth);
        Req.Builder builder = new Req.Builder()
                .url(url)
                .retryEnable(true)
                .pingInterval(this.params.getInt("key_ping_interval", 0))
                .cacheEnable(reuseConnection);
        // Auth headers are signed over the query part of the final URL, so they must be built
        // after buildWsUrl.
        if (newAuth) {
            LinkedHashMap<String, String> headers = AsrProtocol.generateAuthHeaders(this.params, StringUtils.getUrlQuery(url), timestamp);
            for (String header : headers.keySet()) {
                builder.header(header, headers.get(header));
            }
        }
        if (!TextUtils.isEmpty(did)) {
            builder.header(HEADER_IMEI, did);
        }
        if (!TextUtils.isEmpty(vaid)) {
            builder.header(HEADER_VAID, vaid);
        }
        if (!TextUtils.isEmpty(appid)) {
            builder.header(HEADER_APPID, appid);
        }

        int engineMode = this.params.getInt("key_engine_mode");
        boolean qualityMonitorEnabled = this.params.getBoolean("key_net_monitor_enable", false);
        boolean needMonitor = false;
        // Quality monitoring is turned on for engine modes 3 and 5 or by the explicit flag; the
        // factory then gets 2 instead of 1 as its last argument.
        if (engineMode == 3
                || engineMode == 5
                || qualityMonitorEnabled) {
            needMonitor = true;
        }
        webSocket = netFactory.createWebSocket(new AsrConnectionPolicy(),
                newAuth ? new AsrHostSelector() : new AispeechHostSelector(), handler.getLooper(),
                needMonitor ? 2 : 1);
        if (needMonitor) {
            LogUtil.d(LOG_TAG, "engine mode MIXER register NetQualityListener");
            netMonitor = netFactory.getNetMonitor();
            if (netMonitor != null) {
                netMonitor.register(webSocket);
                netMonitor.setListener(netQualityListener);
                // Starts with the default ASR timeout; begin later installs the per-request value
                // and starts the monitor.
                int connectTimeout = this.params.getInt("key_connect_time_out", 2000);
                netMonitor.setPolicy(new TimeoutPolicy(AsrWebSocketClient.DEFAULT_ASR_TIME_OUT_MS, connectTimeout));
            }
        }
        Req req = builder.build();
        SessionTracker.getInstance().track(1000);
        webSocket.connect(req, webSocketListener);
    }

    /**
     * Logs and assigns only on an actual change, so repeated calls with the same state are silent.
     */
    private synchronized void setStatus(int status) {
        if (state != status) {
            LogUtil.d(LOG_TAG, "setStatus from " + state + " to " + status);
            state = status;
        }
    }

    /**
     * The first frame after an open posts EVENT_OPEN. frameCount rises only when a socket exists
     * to send on.
     */
    private void sendFrame(byte[] data) {
        if (firstFrameTime == 0) {
            firstFrameTime = System.currentTimeMillis();
            handler.obtainMessage(MSG_EVENT, EVENT_OPEN, 0).sendToTarget();
        }
        if (webSocket != null) {
            frameCount++;
            webSocket.send(data);
        }
    }

    /**
     * Results that arrive after cancel are dropped, while results after pause or release still
     * reach the listener.
     */
    private void handleResult(String msg) {
        if (state != STATE_CANCELED) {
            listener.onResult(msg);
        }
    }
    private volatile long firstFrameTime = 0;
    private int frameCount = 0;

    /**
     * Starts one recognition request on an existing connection: resets the frame count, applies
     * the request's ASR timeout to the monitor and stores the request params only while CONNECTING
     * or OPEN. If already OPEN it sends the start frame at once; if CONNECTING, handleOpen does so
     * later.
     */
    public synchronized void begin(Bundle params) {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return;
        }
        frameCount = 0;
        webSocket.start();
        if (netMonitor != null) {
            int asrTimeOut = params.getInt("key_asr_time_out");
            int connectTimeOut = this.params.getInt("key_connect_time_out", 2000);
            netMonitor.setPolicy(new TimeoutPolicy(asrTimeOut, connectTimeOut));
            netMonitor.monitorStart();
        }
        if (state == STATE_OPEN || state == STATE_CONNECTING) {
            curParams = params;
        }
        if (state == STATE_OPEN) {
            if (sendStartProtocol()) {
                setStatus(STATE_SENDING);
                flushAudioCache();
            }
        }
    }

    /**
     * Routes one audio chunk by state. OPEN tries to send the start frame first and queues the
     * chunk when begin has not run. CONNECTING queues it, SENDING sends it straight away, and
     * CLOSED or CANCELED drop it with a warning.
     */
    public synchronized void writeAudio(byte[] data) {
        if (state != STATE_IDLE && state != STATE_FINISHED) {
            if (state == STATE_OPEN) {
                if (sendStartProtocol()) {
                    setStatus(STATE_SENDING);
                    flushAudioCache();
                    sendFrame(data);
                } else {
                    audioCache.add(data);
                    LogUtil.i(LOG_TAG, "cacheing0 size | " + audioCache.size());
                }
            } else if (state == STATE_CONNECTING) {
                audioCache.add(data);
                LogUtil.i(LOG_TAG, "cacheing1 size | " + audioCache.size());
            } else if (state == STATE_SENDING) {
                sendFrame(data);
                LogUtil.v(LOG_TAG, "send to cloud ! size | " + data.length);
            } else {
                LogUtil.w(LOG_TAG, "stoped drop data !!!");
            }
        }
    }

    /**
     * Ends the current request but not the client. With connection reuse enabled and an engine
     * mode other than 100 the socket is closed without the close marker; otherwise the marker is
     * sent before closing. Queued audio is kept.
     */
    public synchronized void release(int engineMode) {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return;
        }
        stopNetMonitor();
        LogUtil.i(LOG_TAG, "close | " + engineMode);
        if (state == STATE_SENDING) {
            sendEndProtocol();
        }
        curParams = null;
        if (reuseConnection && engineMode != 100) {
            closeAbruptly();
        } else {
            closeGracefully();
        }
        setStatus(STATE_CLOSED);
    }

    /**
     * Aborts the request: sends the end frame if audio was flowing, closes without the marker,
     * drops queued audio, and from then on handleResult discards results.
     */
    public synchronized void cancel() {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return;
        }
        stopNetMonitor();
        if (state == STATE_SENDING) {
            sendEndProtocol();
        }
        closeAbruptly();
        audioCache.clear();
        curParams = null;
        setStatus(STATE_CANCELED);
    }

    /**
     * Once the caller has closed or canceled, errors arrive only as onClosed with the code.
     * Otherwise the listener gets onError and the session is finished.
     */
    private void handleError(int errorCode, String errorMsg) {
        if (state == STATE_CLOSED || state == STATE_CANCELED) {
            listener.onClosed(errorCode);
        } else {
            stopNetMonitor();
            listener.onError(errorCode, errorMsg);
            finish();
        }
    }

    /**
     * Synchronized so the state check and the choice of message are consistent with the public
     * methods. Code 15102 applies when no throwable is given or none of the listed types matches.
     */
    private synchronized void handleFailure(Throwable t, int responseCode, String message) {
        int errorCode = 15102;
        // Order matters because UnknownHostException, ProtocolException, SSLException and
        // SocketTimeoutException are all IOException subclasses; the generic 15109 must come last.
        // For example, an UnknownHostException caused by a TimeoutException gives 15105.
        if (t != null) {
            if (t instanceof UnknownHostException) {
                UnknownHostException ex = (UnknownHostException) t;
                Throwable cause = ex.getCause();
                if (cause != null && cause instanceof TimeoutException) {
                    errorCode = 15105;
                } else {
                    errorCode = 15106;
                }
            } else if (t instanceof ProtocolException) {
                errorCode = 15107;
            } else if (t instanceof SSLException) {
                errorCode = 15108;
            } else if (t instanceof SocketTimeoutException) {
                errorCode = 15110;
            } else if (t instanceof IOException) {
                errorCode = 15109;
            }
        }
        // After pause or release the failure is delivered as a close with the mapped code, so it
        // never raises onError.
        if (state == STATE_CLOSED) {
            LogUtil.w(LOG_TAG, "[" + errorCode + "] onFailure code " + responseCode + " msg " + toSafeString(TextUtils.isEmpty(message) ? t : message));
            handler.obtainMessage(MSG_CLOSED, errorCode, 0, buildErrorMessage(message, t))
                    .sendToTarget();
        } else {
            LogUtil.e(LOG_TAG, "[" + errorCode + "] onFailure code " + responseCode + " msg " + toSafeString(TextUtils.isEmpty(message) ? t : message));
            handler.obtainMessage(MSG_ERROR, errorCode, 0, buildErrorMessage(message, t))
                    .sendToTarget();
        }
    }

    private String toSafeString(Object obj) {
        if (obj == null) {
            return "null";
        }
        return obj.toString();
    }

    /**
     * Prefers the server's JSON message field. For example, '{"message":"bad"}' yields "bad",
     * while a body that is not JSON falls back to the throwable's message, or "" when there is no
     * throwable.
     */
    private String buildErrorMessage(String message, Throwable t) {
        String jsonMsg = parseJsonMessage(message);
        String thrMsg = throwableMessage(t);
        if (TextUtils.isEmpty(jsonMsg)) {
            return thrMsg;
        } else {
            return jsonMsg;
        }
    }

    /**
     * Returns null for an empty body, invalid JSON or a missing "message" key, since getString
     * throws JSONException when the key is absent.
     */
    private String parseJsonMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        String msg;
        try {
            JSONObject json = new JSONObject(message);
            msg = json.getString("message");
        } catch (JSONException e) {
            return null;
        }
        return msg;
    }

    private String throwableMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.getMessage();
    }

    private INetMonitor netMonitor;
    /**
     * Monitor callbacks are reposted to the Handler so the listener hears them on the Looper
     * thread.
     */
    private NetQualityListener netQualityListener = new NetQualityListener() {
        @Override
        public void low(int level) {
            handler.obtainMessage(MSG_LOW_QUALITY, level, 0).sendToTarget();
        }

        @Override
        public void netInfo(Bundle bundle) {
            handler.obtainMessage(MSG_NET_INFO, bundle).sendToTarget();
        }
    };

    /**
     * Every callback except onFailure only posts a message. onFailure runs handleFailure directly
     * so it can read the state under the lock before posting.
     */
    private WebSocketListener webSocketListener = new WebSocketListener() {

        @Override
        public void onOpen(int code) {
            LogUtil.d(LOG_TAG, "onOpen(" + code + ")");
            handler.obtainMessage(MSG_OPEN, code, 0).sendToTarget();
        }

        @Override
        public void onMessage(byte[] bytes) {
            // Binary frames from the server are ignored.
        }

        @Override
        public void onMessage(String text) {
            handler.obtainMessage(MSG_MESSAGE, text).sendToTarget();
        }

        @Override
        public void onClosing(int code, String reason) {
            handler.obtainMessage(MSG_CLOSING, code, 0, reason).sendToTarget();
        }

        @Override
        public void onClosed(int code, String reason) {
            handler.obtainMessage(MSG_CLOSED, code, 0, reason).sendToTarget();
        }

        @Override
        public void onFailure(Throwable t, int code, String message) {
            handleFailure(t, code, message);
        }
    };
}
