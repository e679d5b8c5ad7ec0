package com.vivo.agent.asr.tts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tts.api.ISynthesizeListener;
import com.vivo.speechsdk.tts.api.TTSEngine;

/**
 * A TTS engine of the speech SDK for one process type: 1 online, 2 offline. The online engine
 * fetches audio from the TTS host, the system property jovi_vivo_tts_host (SpeechSdkInit), or the
 * SDK's own host when unset.
 */
public class BaseTtsEngine {

    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_OFFLINE = 2;

    private final Context context;
    private final int processType;
    private final TTSEngine engine;
    private volatile boolean init = false;
    /** Counts speak requests: the SDK reports an interrupted one's end late, after the next began. */
    private volatile int speakId;

    public BaseTtsEngine(Context context, int processType) {
        this.context = context;
        this.processType = processType;
        this.engine = TTSEngine.createEngine();
    }

    void init(final ISynthesiseInitListener listener) {
        Bundle params = new Bundle();
        params.putInt("key_engine_mode", processType == TYPE_OFFLINE ? 2 : 1);
        params.putString("key_business_name", "agent");
        params.putInt("key_audio_encode", 0);
        params.putInt("key_sample_rate", 24000);
        String host = SpeechSdkInit.getTtsHost();
        if (!TextUtils.isEmpty(host)) {
            params.putString("key_ws_host", host);
        }
        engine.init(params, new InitListener() {
            @Override
            public void onSuccess() {
                init = true;
                if (listener != null) {
                    listener.onInitSuccess(processType);
                }
            }

            @Override
            public void onError(SpeechError error) {
                init = false;
                if (listener != null) {
                    listener.onInitFailed(processType, error.getCode(), error.getDescription());
                }
            }
        });
    }

    public int getProcessType() {
        return processType;
    }

    public boolean hasInit() {
        return init;
    }

    /** Returns 0 or the SDK's error code; a refused request also goes to onError. */
    public int speak(RoleConfig roleConfig, final ISynthesiseSpeakListener listener) {
        final int id = ++speakId;
        int ret = engine.speak(roleConfig.toBundle(), new ISynthesizeListener() {
            @Override
            public void onSpeakBegin() {
                listener.onPlayBegin(processType);
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, byte[] audio) {
                listener.onBufferProgress(processType, percent, beginPos, endPos, audio, null);
            }

            @Override
            public void onSpeakPaused() {
                listener.onSpeakPaused(processType);
            }

            @Override
            public void onSpeakResumed() {
                listener.onSpeakResumed(processType);
            }

            @Override
            public void onPlayProgress(int percent, int beginPos, int endPos) {
                listener.onPlayProgress(processType, percent, beginPos, endPos);
            }

            @Override
            public void onPlayCompleted() {
                // Only the latest speak's end is passed on, not an interrupted one's as its end.
                if (id == speakId) {
                    listener.onPlayCompleted(processType);
                }
            }

            @Override
            public void onEvent(int eventType, Bundle bundle) {
                listener.onEvent(processType, eventType, bundle);
            }

            @Override
            public void onError(SpeechError error) {
                listener.onError(processType, error.getCode(), error.getDescription());
            }

            @Override
            public void onEnd() {
                listener.onEnd(processType);
            }
        });
        if (ret != 0 && listener != null) {
            listener.onError(processType, ret, "speak refused");
        }
        return ret;
    }

    public boolean isSpeaking() {
        return engine.isSpeaking();
    }

    public void stop() {
        engine.stop();
    }

    public void pause() {
        engine.pause();
    }

    public void resume() {
        engine.resume();
    }

    /** Opens the connection to the TTS host ahead of the first speak (online engine). */
    public void startWsConnection() {
        engine.uploadText("");
    }

    public void destroy() {
        init = false;
        engine.destroy();
    }
}
