package com.vivo.agent.asr.recognizeprocess;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.utils.LogUtil;
import com.vivo.agent.offline.util.SystemPropertyReader;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.asr.api.ASREngine;
import com.vivo.speechsdk.asr.api.IRecognizerListener;
import com.vivo.speechsdk.asr.api.IUpdateHotWordListener;

import org.json.JSONObject;

/**
 * The app's recognizer on top of the speech SDK's ASR engine. Engine type 2 (web api) is the
 * online engine; engine type 0 (ym) is the vendor engine of the Ym module. The ASR websocket host
 * is the system property jovi_vivo_ws_host (SpeechSdkInit), the hotword upload URL the property
 * jovi_vivo_hotword_host; both default to the SDK's own hosts.
 */
public class Recognizer {

    private static final String TAG = "Recognizer";
    public static final String PARAMS_KEY_ENGINE_TYPE = "params_key_engine_type";
    public static final String PARAMS_KEY_NEW_APPID = "params_key_new_appid";
    public static final int ENGINE_TYPE_YM = 0;
    public static final int ENGINE_TYPE_WEB = 2;

    private final int engineType;
    private final boolean newAppId;
    private final ASREngine engine;
    private volatile boolean init = false;

    public static class Creator {
        /** Creates the recognizer and starts its engine init; the listener gets the result. */
        public static Recognizer createRecognizer(Bundle args, IAsrInitListener listener) {
            Recognizer recognizer = new Recognizer(args.getInt(PARAMS_KEY_ENGINE_TYPE, ENGINE_TYPE_WEB),
                    args.getBoolean(PARAMS_KEY_NEW_APPID, false));
            recognizer.initEngine(listener);
            return recognizer;
        }
    }

    private Recognizer(int engineType, boolean newAppId) {
        this.engineType = engineType;
        this.newAppId = newAppId;
        this.engine = ASREngine.createEngine();
    }

    private void initEngine(final IAsrInitListener listener) {
        Bundle params = new Bundle();
        params.putInt("key_engine_mode", engineType == ENGINE_TYPE_YM ? 4 : 1);
        params.putString("key_business_name", "agent");
        params.putBoolean("key_new_authentication_enable", newAppId);
        String wsHost = SpeechSdkInit.getWsHost();
        if (!TextUtils.isEmpty(wsHost)) {
            params.putString("key_ws_host", wsHost);
        }
        engine.init(params, new InitListener() {
            @Override
            public void onSuccess() {
                init = true;
                if (listener != null) {
                    listener.onSuccess(engineType);
                }
            }

            @Override
            public void onError(SpeechError error) {
                init = false;
                if (listener != null) {
                    listener.onFail(engineType, error.getCode(), error.getDescription());
                }
            }
        });
    }

    public boolean isInit() {
        return init;
    }

    public int getEngineType() {
        return engineType;
    }

    public void destroyEngine() {
        init = false;
        engine.destroy();
    }

    /**
     * Starts a recognition. The app's keys key_inner_recorder, key_sample_rate_hz and
     * key_vivo_ws_host are passed to the SDK as key_inner_record, key_sample_rate and key_ws_host.
     * Returns 0 or the SDK's error code.
     */
    public int startRecognize(Bundle params, final IAsrRecognizeListener listener) {
        Bundle sdkParams = params == null ? new Bundle() : new Bundle(params);
        if (sdkParams.containsKey("key_inner_recorder")) {
            sdkParams.putBoolean("key_inner_record", sdkParams.getBoolean("key_inner_recorder"));
        }
        if (sdkParams.containsKey("key_vivo_ws_host")) {
            sdkParams.putString("key_ws_host", sdkParams.getString("key_vivo_ws_host"));
        }
        if (sdkParams.containsKey("key_sample_rate_hz")) {
            sdkParams.putInt("key_sample_rate", sdkParams.getInt("key_sample_rate_hz"));
        }
        // The SDK ends a session key_asr_time_out ms after it starts (at once when the key is
        // absent); a caller that sets none, like the live captions' endless session, gets none.
        if (!sdkParams.containsKey("key_asr_time_out")) {
            sdkParams.putInt("key_asr_time_out", Integer.MAX_VALUE);
        }
        return engine.start(sdkParams, new IRecognizerListener() {
            @Override
            public void onRecordStart() {
                listener.onRecordStart(engineType);
            }

            @Override
            public void onRecordEnd() {
                listener.onRecordEnd(engineType);
            }

            @Override
            public void onSpeechStart() {
                listener.onSpeechStart(engineType);
            }

            @Override
            public void onSpeechEnd() {
                listener.onSpeechEnd(engineType);
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                listener.onVolumeChanged(engineType, volume, data);
            }

            @Override
            public void onResult(int status, String result) {
                if (status == 2) {
                    listener.onNluResult(engineType, new NluInformation(result, true));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // A one-best packet (status 0) carries the text under "data".
                    JSONObject data = status == 0 && json.optJSONObject("data") != null
                            ? json.optJSONObject("data") : json;
                    listener.onAsrResult(engineType, new AsrInformation(data.optString("text"),
                            data.optBoolean("is_last"), data.optString("src", null),
                            data.optInt("text_type", 1)));
                } catch (Exception e) {
                    LogUtil.w(TAG, "bad result " + result);
                }
            }

            @Override
            public void onEvent(int eventCode, Bundle data) {
                listener.onEvent(engineType, eventCode, data);
            }

            @Override
            public void onError(SpeechError error) {
                listener.onError(engineType, error.getCode(), error.getDescription());
            }

            @Override
            public void onEnd() {
                listener.onEnd(engineType);
            }
        });
    }

    public void stopRecognize() {
        engine.stop();
    }

    public void cancelRecognize() {
        engine.cancel();
    }

    public void feedAudioData(byte[] data, int length) {
        engine.feedAudioData(data, length);
    }

    /** Uploads the task's words as hotwords of the online engine. */
    public void updateHotWord(UpdateSlotTask task, final IHotWordUpdateListener listener) {
        Bundle params = new Bundle();
        params.putStringArray("key_hotword_content", task.getSlot());
        params.putInt("key_hotword_type", task.getType());
        String url = SystemPropertyReader.getProperty("jovi_vivo_hotword_host", "");
        if (!TextUtils.isEmpty(url)) {
            params.putString("key_server_url", url);
        }
        engine.updateHotWord(params, new IUpdateHotWordListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onUpdateSuccess();
                }
            }

            @Override
            public void onError(SpeechError error) {
                if (listener != null) {
                    listener.onUpdateFailed(error.getCode(), error.getDescription());
                }
            }
        });
    }
}
