/*
 * Drives connection attempts for a WebSocket whose dialing is done by subclasses in doConnect.
 * connect picks the request, on Wi-Fi possibly swapping in a cached preferred host, and keeps the
 * listener. onConnectFailed then decides whether to sleep and redial, switch between the
 * selector's default and backup hosts, or give up. onConnectSuccess caches a default or backup
 * host. At most one connection-result event per instance is uploaded through the tracker, and
 * retryCount, connectStartTime and the reported flag are not reset here, so they span every
 * attempt of the instance.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.api.tracker.IDataTracker;
import com.vivo.speechsdk.module.net.utils.HostCache;
import com.vivo.speechsdk.module.net.utils.NetworkState;
import com.vivo.speechsdk.tools.SdkToolClient;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbstractConnection {

    /**
     * States are distinct bits so checkState can test a mask; NOT_YET_CONNECTED is 0 and so never
     * matches there.
     */
    public static final int STATE_NOT_YET_CONNECTED = 0;
    public static final int STATE_HAND_SHAKE = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_IDLE = 4;
    public static final int STATE_ACTIVE = 8;

    public static final int STATE_ERROR = 16;
    public static final int STATE_CLOSING = 32;
    public static final int STATE_CLOSED = 64;

    private static final int RETRY_INTERVAL_MS = 500;
    private static final String CONNECTION_RESET_MESSAGE = "Connection reset";

    /**
     * At most four redials per instance, counted from the first connect. MAX_HOST_SWITCH_COUNT is
     * how many same-host retries come before a move to the other host.
     */
    private static final int MAX_RETRY_COUNT = 4;
    private static final int MAX_HOST_SWITCH_COUNT = 2;

    /**
     * Written under the lock in setState but read without it in checkState and isHealthy, hence
     * volatile.
     */
    protected volatile int state = STATE_NOT_YET_CONNECTED;
    private int retryCount = 0;
    private int hostSwitchCount = 0;

    protected boolean isDebugMode = false;

    /**
     * Set only by the first connect, so the connectTimeout budget and the reported duration cover
     * all retries.
     */
    private long connectStartTime;
    /**
     * onConnectSuccess reports this error's code, so a success after retries carries the code of
     * the last failure, or 0 when none occurred.
     */
    private Throwable lastError;

    private Request currentRequest;

    //用2个host在联网的时候，在处理onFailure时，记录旧的请求
    private Request originalRequest;
    /**
     * Once set, no later failure or success is uploaded.
     */
    private boolean reported = false;
    private boolean retryEnabled;
    private WebSocketListener listener;
    private IDataTracker dataTracker;
    private IHostSelector hostSelector;


    public static final int CONNECT_FAILED_DEFAULT = 0;
    public static final int CONNECT_FAILED_RECONNECT = 1;

    public AbstractConnection(boolean retryEnabled, IHostSelector hostSelector) {
        dataTracker = (IDataTracker) ModuleManager.getInstance().getService("Tracker", null);
        this.isDebugMode = ModuleManager.getInstance().getSpeechContext().isDebugMode();
        this.retryEnabled = retryEnabled;
        this.hostSelector = hostSelector;
    }

    /**
     * Resets state and redials the current request with the listener saved by connect, on the
     * thread that called onConnectFailed.
     */
    private void reconnect() {
        setState(STATE_NOT_YET_CONNECTED);
        SdkToolClient.getInstance().sendText(10000, currentRequest.url().toString());
        doConnect(currentRequest, listener);
    }

    public abstract void doConnect(okhttp3.Request request, WebSocketListener listener);

    protected synchronized int getState() {
        return state;
    }

    protected int getRetryCount() {
        return retryCount;
    }

    public boolean checkState(int state) {
        return (state & this.state) != 0;
    }

    public void connect(Request request, WebSocketListener listener) {
        if (connectStartTime == 0) {
            connectStartTime = SystemClock.elapsedRealtime();
        }
        originalRequest = null;

        //可能切换到缓存的首选host
        String connectHost = request.url().host();
        // The cached preferred host replaces the requested one only on Wi-Fi, and only when the
        // requested host is exactly the selector's default or backup; a blank cache keeps the
        // request.
        if (!NetworkState.isWifiConnected() || isOtherHost(connectHost)) {
            currentRequest = request;
        } else {
            String host = HostCache.getInstance().getPreferredHost(hostSelector);
            if (!TextUtils.isEmpty(host)) {
                currentRequest = withHost(request, host);
            } else {
                currentRequest = request;
            }
        }

        this.listener = listener;
        SdkToolClient.getInstance().sendText(10000, currentRequest.url().toString());
        doConnect(currentRequest, listener);
    }

    public abstract long connectTimeout();

    public boolean isHealthy() {
        return state != STATE_ERROR && state != STATE_CLOSED
                && state != STATE_CLOSING;
    }

    protected synchronized void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    /**
     * A retry needs retry enabled, less than connectTimeout since the first connect, the handshake
     * bit, and fewer than four retries. It blocks the caller for any pause and issues the redial
     * before returning RECONNECT. Otherwise, in handshake with retry enabled, the failure is
     * uploaded once as final.
     */
    public int onConnectFailed(Throwable t) {
        long passedTime = SystemClock.elapsedRealtime() - connectStartTime;
        String currentHost = this.request().url().host();
        this.lastError = t;

        //重连的条件：
        //1、是否开启
        //2、重试次数
        //3、时间
        if (retryEnabled &&
                passedTime < connectTimeout() &&
                checkState(STATE_HAND_SHAKE) &&
                retryCount < MAX_RETRY_COUNT) {

            // Without a selector nothing is retried and, unlike the final branch, nothing is
            // uploaded.
            if (hostSelector == null) {
                return CONNECT_FAILED_DEFAULT;
            }

            ++retryCount;

            if (!isOtherHost(currentHost)) {
                //是首选或备选host
                retryOrSwitchHost(t.getMessage());
            } else {
                //其他host，不切换host
                sleepBeforeRetry(RETRY_INTERVAL_MS);
                reconnect();
            }
            return CONNECT_FAILED_RECONNECT;
        } else {
            if (retryEnabled &&
                    checkState(STATE_HAND_SHAKE) &&
                    !reported) {
                reportConnectResult(toErrorCode(lastError), 1, 0);
            }
        }
        return CONNECT_FAILED_DEFAULT;
    }

    /**
     * Only the default or backup host is cached, so connect can prefer it next time on Wi-Fi.
     */
    public void onConnectSuccess() {
        if (!isOtherHost(currentRequest.url().host())) {
            HostCache.getInstance().saveHost(currentRequest.url().host());
        }
        if (retryEnabled) {
            reportConnectResult(toErrorCode(lastError), 0, SystemClock.elapsedRealtime() - connectStartTime);
        }
    }

    /**
     * Yields an empty string for a null response but null for a missing body or a read failure;
     * reading consumes the body.
     */
    protected String readResponseBody(Response response) {
        if (response == null) {
            return "";
        }
        String content = null;
        try {
            ResponseBody body = response.body();
            if (body != null) {
                content = body.string();
            }
        } catch (IOException e) {
        }
        return content;
    }

    public Request request() {
        return currentRequest;
    }

    /**
     * On the default host with timeout errors, the first two calls retry in place after the pause
     * (hostSwitchCount 1, then 2), and the third switches to the backup host at once and resets
     * the count. A message containing 'Connection reset' while on the default host switches
     * immediately.
     */
    private void retryOrSwitchHost(String message) {
        String currentHost = request().url().host();
        if (hostSwitchCount < MAX_HOST_SWITCH_COUNT && (message == null || !message.contains(CONNECTION_RESET_MESSAGE) || !currentHost.contains(hostSelector.defaultHost()))) {
            //同一host重试
            hostSwitchCount++;
            sleepBeforeRetry(RETRY_INTERVAL_MS);
        } else {
            //切换host
            hostSwitchCount = 0;
            if (originalRequest == null) {
                //第一次切换时记录原始请求
                originalRequest = currentRequest;
            }
            // switchHost reads currentRequest, so it runs before the assignment replaces it.
            currentRequest = switchHost(hostSelector);
        }
        reconnect();
    }

    /**
     * An interrupt ends the pause early and is swallowed; the redial still follows.
     */
    private void sleepBeforeRetry(int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
        }
    }

    private Request withHost(Request request, String host) {
        return request.newBuilder().url(request.url().newBuilder().host(host).build()).build();
    }

    /**
     * Substring match with the default host tested first; a host containing neither leaves the
     * request unchanged, so the redial repeats the same host.
     */
    private Request switchHost(IHostSelector hostSuppliers) {
        Request request = request();
        String host = request.url().host();
        if (host.contains(hostSuppliers.defaultHost())) {
            //首选host切换到备选host
            request = request.newBuilder()
                    .url(request.url().newBuilder().host(hostSuppliers.backupHost()).build())
                    .build();
        } else if (host.contains(hostSuppliers.backupHost())) {
            //备选host切换到首选host
            request = request().newBuilder()
                    .url(request.url().newBuilder().host(hostSuppliers.defaultHost()).build())
                    .build();
        }
        return request;
    }

    /**
     * Skipped without a tracker, in debug mode or after a prior upload. isFinal is 1 for a
     * given-up failure and 0 for success, with connectCost 0 on failure; uploads event 9 with
     * retry count, host type, network class, duration, error code and final flag.
     */
    private synchronized void reportConnectResult(int errorCode, int isFinal, long connectCost) {
        if (dataTracker == null || isDebugMode || reported) {
            return;
        }
        HashMap<String, String> datas = new HashMap<>();
        datas.put("retry", String.valueOf(retryCount));
        //最终失败且切换过host时，上报最初请求的host
        if (isFinal != 0 && originalRequest != null) {
            datas.put("host", String.valueOf(getHostType(originalRequest.url().host())));
        } else {
            datas.put("host", String.valueOf(getHostType(currentRequest.url().host())));
        }
        datas.put("net", String.valueOf(NetworkState.getNetworkClass(ModuleManager.getInstance().getSpeechContext().getContext())));
        datas.put("dur", String.valueOf(connectCost));

        datas.put("errcode", String.valueOf(errorCode));
        datas.put("final", String.valueOf(isFinal));
        dataTracker.upload(9, datas);
        reported = true;
    }

    /**
     * Order matters: the '-ali' names also start with 'aispeech', so they are tested first.
     * 'aispeech-ali-x' gives 1, 'aispeech-x' gives 0, 'tts-x' gives 2, and an empty or other host
     * gives 3.
     */
    private int getHostType(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (host.startsWith("aispeech-ali") || host.startsWith("asr-ali-v2")) {
                return 1;
            } else if (host.startsWith("aispeech") || host.startsWith("asr-v2")) {
                //识别
                return 0;
            } else if (host.startsWith("tts")) {
                //合成
                return 2;
            }
        }
        //其他
        return 3;
    }

    /**
     * Null gives 0. The IOException subclasses are tested before plain IOException, which would
     * otherwise absorb them; a SocketTimeoutException gives 15110, and a plain IOException
     * mentioning 'Connection reset' gives 15111.
     */
    private int toErrorCode(Throwable t) {
        int err = 0;
        if (t != null) {
            if (t instanceof UnknownHostException) {
                if (t.getCause() instanceof TimeoutException) {
                    //域名解析超时
                    err = 15105;
                } else {
                    //域名解析失败
                    err = 15106;
                }
            } else if (t instanceof ProtocolException) {
                //协议错误
                err = 15107;
            } else if (t instanceof SSLException) {
                //证书错误
                err = 15108;
            } else if (t instanceof SocketTimeoutException) {
                //连接/读写超时
                err = 15110;
            } else if (t instanceof IOException) {
                String message = t.getMessage();
                if (!TextUtils.isEmpty(message) && message.contains("Connection reset")) {
                    //连接被重置
                    err = 15111;
                } else {
                    //IO异常
                    err = 15109;
                }
            } else {
                //未包含错误
                err = 15102;
            }
        }
        return err;
    }

    /**
     * Exact match, unlike the substring tests in retryOrSwitchHost and switchHost; an empty host
     * or a missing selector always counts as other.
     */
    private boolean isOtherHost(String host) {
        return TextUtils.isEmpty(host) ||
                hostSelector == null ||
                !(host.equals(hostSelector.defaultHost()) || host.equals(hostSelector.backupHost()));
    }
}
