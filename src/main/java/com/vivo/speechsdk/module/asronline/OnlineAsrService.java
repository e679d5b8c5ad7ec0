/*
 * Runs an online speech recognition session over a WebSocket client and turns socket callbacks
 * into events, errors and results for the caller's listener. init stores the config and listener
 * and builds the client. start merges the request, extra and config parameters and begins a
 * session, feedAudioData streams audio, and stop, cancel, destroy and finishSession end or pause
 * it in different ways. The NLU timeout fires through a Handler on the supplied Looper. The
 * volatile needsReconnect flag, set after socket errors or destroy, makes the next start build a
 * new client.
 */
package com.vivo.speechsdk.module.asronline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.BundleUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.asr.ASRServiceListener;
import com.vivo.speechsdk.module.api.asr.IASRService;
import com.vivo.speechsdk.module.api.asr.ResultInfo;
import com.vivo.speechsdk.module.api.asr.UpdateHotwordListener;
import com.vivo.speechsdk.module.asronline.network.AsrWebSocketClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class OnlineAsrService implements IASRService {

    private static final String TAG = "Online_ASRService";
    private static final String SESSION_NOT_FOUND_MSG = "session_id is not found";
    /**
     * Posted after a final non-empty ASR text in mode 2 while the semantic result is still
     * awaited.
     */
    private static final int MSG_NLU_TIMEOUT = 101;

    /**
     * Only these three states are used: init acts only from UNINIT or DESTROYED, and isInit
     * reports READY.
     */
    private static final int STATE_UNINIT = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_DESTROYED = 5;

    private volatile int state = STATE_UNINIT;
    private Bundle config;
    private Handler handler;
    private Bundle requestParams;
    private int requestMode;
    /**
     * Compared with the request_id of incoming ASR replies to drop those from other requests.
     */
    private String requestId = "";  //请求ID
    private int nluTimeout;
    private ASRServiceListener listener;
    private AsrWebSocketClient socketClient;
    private Bundle extraParams;
    /**
     * Forces start to replace socketClient instead of reusing it.
     */
    private volatile boolean needsReconnect = false;

    private SocketListener socketCallback = new SocketListener() {

        // A close is reported as two events, 10003 then 10004, both carrying the close code.
        @Override
        public void onClosed(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_close_code", code);
            serviceListener.onEvent(10003, bundle);
            serviceListener.onEvent(10004, bundle);
        }

        @Override
        public void onError(int code, String msg) {
            LogUtil.w(TAG, "onError code " + code + " msg " + msg);
            serviceListener.onError(code, msg);
            // Because the flag is set, the next start opens a fresh client rather than reusing the
            // one that failed.
            needsReconnect = true;
            Bundle bundle = new Bundle();
            bundle.putString("key_error_msg", msg);
            bundle.putInt("key_error_code", code);
            serviceListener.onEvent(10004, bundle);
        }

        @Override
        public void onEvent(int ev, Bundle bundle) {
            // Socket events 100 and 107 map to 10011 and 10014; every other event is dropped.
            if (ev == 100) {
                serviceListener.onEvent(10011, bundle);
            } else if (ev == 107) {
                serviceListener.onEvent(10014, bundle);
            }
        }

        @Override
        public void onLowQuality(int requestCount) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_net_quality", requestCount);
            serviceListener.onEvent(10008, bundle);
        }

        @Override
        public void onOpen(int connTime) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_net_reuse", connTime);
            serviceListener.onEvent(10010, bundle);
        }

        @Override
        public void onResult(String resultJson) {
            LogUtil.v(TAG, resultJson);
            //解析结果包
            JSONObject json = null;
            try {
                json = new JSONObject(resultJson);
            } catch (JSONException e) {
                LogUtil.e(TAG, "", e);
            }
            if (json == null) {
                return;
            }
            String type = json.optString("type");
            String requestId = json.optString("request_id");
            // A reply is dropped only when it is of type asr and carries a non-empty request_id
            // that differs from the local one. Example: local "r1" with a reply "r2" of type asr
            // is ignored, while a reply with no request_id is processed.
            if (!TextUtils.isEmpty(requestId) && !OnlineAsrService.this.requestId.equals(requestId) && "asr".equals(type)) {
                LogUtil.w(TAG, "local reqId:" + OnlineAsrService.this.requestId + " cloud reqId:" + requestId);
                return;
            }

            String action = json.optString("action");
            int mCode = json.optInt("code");
            String desc = json.optString("desc");
            String sid = json.optString("sid");
            boolean isFinish = json.optBoolean("is_finish");
            // Reports the server's sid as event 10002 once the session is acknowledged.
            if ("started".equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putString("key_sid", sid);
                serviceListener.onEvent(10002, bundle);
            }

            if ("error".equals(action)) {
                // A missing session only releases the socket with the server's code. Other errors
                // are reported both as error 15104 and as event 10001 with origin 2, then released
                // with code 100.
                if (SESSION_NOT_FOUND_MSG.equals(desc)) {
                    LogUtil.w(TAG, SESSION_NOT_FOUND_MSG);
                    finishSession(mCode);
                } else {
                    String errorStr = " remote error : " + mCode + " message : " + desc;
                    LogUtil.i(TAG, errorStr);
                    serviceListener.onError(15104, errorStr);

                    Bundle bundle = new Bundle();
                    bundle.putInt("key_error_from", 2);
                    bundle.putInt("key_error_code", mCode);
                    bundle.putString("key_error_msg", desc);
                    serviceListener.onEvent(10001, bundle);

                    finishSession(100);
                }
                // Clears any pending NLU timeout so an error does not also trigger error 30203
                // later.
                handler.removeCallbacksAndMessages(null);
                return;
            }

            if ("result".equals(action)) {
                int vad = json.optInt("vad_code");
                JSONObject data = json.optJSONObject("data");
                boolean isLast = data.optBoolean("is_last");
                String text = data.optString("text");
                ResultInfo resultInfo = ResultInfo.obtain();
                resultInfo.mVadCode = vad;
                resultInfo.mIsLast = isLast;
                resultInfo.mCode = mCode;
                resultInfo.mFrom = 1;
                // Result type is 0 for one-best in mode 0, 1 for ASR text in other modes, and 2
                // for NLU. In mode 0, code 9 is treated as final and forces mIsLast to true.
                if ("asr".equals(type)) {
                    if (requestMode == 0) {
                        resultInfo.mResType = 0;

                        if (mCode == 9 || resultInfo.mIsLast) {
                            resultInfo.mIsLast = true;
                            finishSession(100);
                        }
                    } else {
                        resultInfo.mResType = 1;
                        if (resultInfo.mIsLast) {
                            // In mode 2, a final non-empty text waits up to nluTimeout ms (5000 by
                            // default) for the NLU reply. A final empty text ends the session at
                            // once with the vad code.
                            if (requestMode == 2 && !TextUtils.isEmpty(text)) {
                                //等待语义结果，超时后结束会话
                                handler.sendEmptyMessageDelayed(MSG_NLU_TIMEOUT, nluTimeout);
                            } else {
                                finishSession(vad);
                            }
                        }
                    }
                }

                // An NLU result cancels the pending timeout and ends the session with the vad
                // code.
                if ("nlu".equals(type)) {
                    resultInfo.mResType = 2;
                    handler.removeMessages(MSG_NLU_TIMEOUT);
                    finishSession(vad);
                }

                // Mode 0 passes the whole reply, which OneBestJsonParser reads through its data
                // field. Other modes pass only data, from which TextJsonParser reads text.
                if (requestMode == 0) {
                    resultInfo.mResultJson = resultJson;
                } else {
                    resultInfo.mResultJson = data.toString();
                }

                serviceListener.onResult(resultInfo);
                // Recycled right after delivery, so listeners must not rely on resultInfo after
                // onResult returns.
                resultInfo.recycle();
            }
        }
    };

    public OnlineAsrService(Bundle extraParams, Looper looper) {
        this.extraParams = extraParams;
        // The Handler runs messageCallback on the given looper, and the same looper is handed to
        // every socket client this service creates.
        this.handler = new Handler(looper, messageCallback);
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // On timeout, error 30203 is reported and the socket is released with code 100.
            if (msg.what == MSG_NLU_TIMEOUT) {
                if (listener != null) {
                    listener.onError(30203, null);
                }
                finishSession(100);
            }
            return false;
        }
    };

    @Override
    public synchronized void cancel() {
        handler.removeMessages(MSG_NLU_TIMEOUT);
        if (socketClient != null) {
            socketClient.cancel();
        }
    }

    @Override
    public synchronized void destroy() {
        handler.removeMessages(MSG_NLU_TIMEOUT);
        if (socketClient != null) {
            socketClient.finish();
            needsReconnect = true;
        }
        state = STATE_DESTROYED;
    }

    @Override
    public void feedAudioData(byte[] data, int dataLen) {
        if (socketClient != null) {
            // Trims the copy to dataLen when that is shorter than the buffer; otherwise the whole
            // array is sent, even when dataLen exceeds its length.
            byte[] audio = data != null && dataLen < data.length ? Arrays.copyOf(data, dataLen) : data;
            socketClient.writeAudio(audio);
        }
    }

    @Override
    public synchronized int init(Bundle config, ASRServiceListener listener) {
        // Calls made while READY are ignored and still return 0, so the first config and listener
        // stay in place.
        if (state == STATE_UNINIT || state == STATE_DESTROYED) {
            this.config = config;
            this.listener = listener;
            BundleUtils.merge(config, extraParams);
            socketClient = new AsrWebSocketClient(this.config, handler.getLooper());
            //在线预加载
            boolean preloadOnEnable = config.getBoolean("key_preload_enable", false);
            // With preload enabled, the connection opens during init instead of at the first
            // start.
            if (preloadOnEnable) {
                LogUtil.d(TAG, "socket init on | engine init");
                socketClient.start(this.config, socketCallback);
            }
            needsReconnect = false;
            state = STATE_READY;
        }
        return 0;
    }

    @Override
    public boolean isInit() {
        return state == STATE_READY;
    }

    @Override
    public synchronized int start(Bundle bundle) {
        requestParams = bundle;
        BundleUtils.merge(requestParams, extraParams);
        BundleUtils.merge(requestParams, config);

        // Defaults are an NLU timeout of 5000 ms, request mode 1 and an empty request id.
        nluTimeout = bundle.getInt("key_nlu_time_out", 5000);
        requestMode = bundle.getInt("key_request_mode", 1);
        requestId = bundle.getString("key_request_id", "");
        // Reuses the existing client unless none exists or an error or destroy flagged it.
        if (socketClient == null || needsReconnect) {
            socketClient = new AsrWebSocketClient(config, handler.getLooper());
            needsReconnect = false;
        }
        socketClient.start(requestParams, socketCallback);
        socketClient.begin(requestParams);
        // Event 10009 reports the online engine as started with code 0 right after begin. It does
        // not wait for the server's started reply, which raises 10002 later.
        notifyEngineStarted();
        return 0;
    }

    @Override
    public synchronized void stop() {
        if (socketClient != null) {
            socketClient.pause();
        }
    }

    @Override
    public synchronized void updateHotWord(Bundle params, UpdateHotwordListener listener) {
        HotwordUploader uploader = new HotwordUploader();
        BundleUtils.merge(params, extraParams);
        uploader.updateHotwords(params, listener);
    }

    private void notifyEngineStarted() {
        Bundle bundle = new Bundle();
        bundle.putString("key_engine_type", "online");
        bundle.putInt("key_error_code", 0);
        serviceListener.onEvent(10009, bundle);
    }

    /**
     * Read by the module factory's getParser to choose a parser. It stays null until the first
     * start.
     */
    public Bundle getRequestParams() {
        return requestParams;
    }

    /**
     * Releases the socket with the given code. Results, errors and the NLU timeout all end
     * sessions through here.
     */
    private synchronized void finishSession(int mCode) {
        if (socketClient != null) {
            socketClient.release(mCode);
        }
    }

    /**
     * Forwards to the caller's listener only when one was given at init; with a null listener
     * everything is dropped.
     */
    private ASRServiceListener serviceListener = new ASRServiceListener() {
        @Override
        public void onError(int mCode, String msg) {
            if (listener != null) {
                LogUtil.w(TAG, "notify out error | " + mCode);
                listener.onError(mCode, msg);
            }
        }

        @Override
        public void onEvent(int ev, Bundle bundle) {
            if (listener != null) {
                listener.onEvent(ev, bundle);
            }
        }

        @Override
        public void onResult(ResultInfo resultInfo) {
            if (listener != null) {
                listener.onResult(resultInfo);
            }
        }
    };

}
