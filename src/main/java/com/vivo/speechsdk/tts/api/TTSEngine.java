package com.vivo.speechsdk.tts.api;

import android.os.Bundle;
import android.os.Handler;

import com.vivo.speechsdk.api.IEngine;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.listener.InitListenerHandler;
import com.vivo.speechsdk.synthesis.Synthesizer;

/**
 * The TTS engine: init prepares a synthesizer for the parameters (engine mode, speaker, host...)
 * on the SDK's work thread; speak synthesizes and plays a text.
 */
public class TTSEngine implements IEngine {

    private volatile Synthesizer synthesizer;
    private volatile boolean init = false;
    private volatile boolean destroyed = false;

    public static TTSEngine createEngine() {
        return new TTSEngine();
    }

    @Override
    public void init(final Bundle bundle, InitListener listener) {
        final InitListenerHandler handler = new InitListenerHandler(
                ModuleManager.getInstance().getSpeechContext() == null ? null
                        : ModuleManager.getInstance().getSpeechContext().getLooper());
        handler.setListener(listener);
        if (!SpeechSdk.isInit()) {
            handler.onError(new SpeechError(30001, "sdk not init"));
            return;
        }
        destroyed = false;
        init = false;
        if (synthesizer != null) {
            synthesizer.destroy();
        }
        final Synthesizer s = new Synthesizer.SynthesizerBuilder().setEngine(this)
                .setLooper(ModuleManager.getInstance().workLooper()).build();
        synthesizer = s;
        new Handler(ModuleManager.getInstance().workLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (synthesizer != s) {
                    handler.onError(new SpeechError(30001, "tts init replaced"));
                    return;
                }
                int code = s.initTts(bundle == null ? new Bundle() : bundle);
                if (code == 0) {
                    init = true;
                    handler.onSuccess();
                } else {
                    handler.onError(new SpeechError(code, "tts init failed"));
                }
            }
        });
    }

    public int speak(Bundle params, final ISynthesizeListener listener) {
        if (synthesizer == null || !init) {
            return 30001;
        }
        return synthesizer.speak(params, listener == null ? null : new ISynthesizeProListener() {
            @Override
            public void onSpeakBegin(int requestId) {
                listener.onSpeakBegin();
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, byte[] audio,
                                         int requestId) {
                listener.onBufferProgress(percent, beginPos, endPos, audio);
            }

            @Override
            public void onSpeakPaused(int requestId) {
                listener.onSpeakPaused();
            }

            @Override
            public void onSpeakResumed(int requestId) {
                listener.onSpeakResumed();
            }

            @Override
            public void onPlayProgress(int percent, int beginPos, int endPos, int requestId) {
                listener.onPlayProgress(percent, beginPos, endPos);
            }

            @Override
            public void onPlayCompleted(int requestId) {
                listener.onPlayCompleted();
            }

            @Override
            public void onEvent(int eventType, Bundle bundle, int requestId) {
                listener.onEvent(eventType, bundle);
            }

            @Override
            public void onError(SpeechError error, int requestId) {
                listener.onError(error);
            }

            @Override
            public void onEnd(int requestId) {
                listener.onEnd();
            }
        });
    }

    public void stop() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
    }

    public void pause() {
        if (synthesizer != null) {
            synthesizer.pause();
        }
    }

    public void resume() {
        if (synthesizer != null) {
            synthesizer.resume();
        }
    }

    public boolean isSpeaking() {
        return synthesizer != null && synthesizer.isSpeaking();
    }

    public void uploadText(String text) {
        if (synthesizer != null) {
            synthesizer.uploadText(text);
        }
    }

    public Bundle getSupportSpeakers() {
        return synthesizer == null ? null : synthesizer.getSupportSpeakers();
    }

    @Override
    public boolean isInit() {
        return init;
    }

    @Override
    public void doAction(int action) {
    }

    @Override
    public String getVersion() {
        return SpeechSdk.SDK_VERSION;
    }

    @Override
    public void destroy() {
        destroyed = true;
        init = false;
        if (synthesizer != null) {
            synthesizer.destroy();
        }
    }

    @Override
    public boolean isDestroy() {
        return destroyed;
    }
}
