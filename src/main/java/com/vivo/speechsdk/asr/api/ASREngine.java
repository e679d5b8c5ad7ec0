package com.vivo.speechsdk.asr.api;

import android.os.Bundle;
import android.os.Handler;

import com.vivo.speechsdk.api.IEngine;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.listener.InitListenerHandler;
import com.vivo.speechsdk.param.AsrRecognizer;

/**
 * The ASR engine: init prepares a recognizer for the parameters (engine mode, app id...), on the
 * SDK's work thread; then start/stop/cancel/feedAudioData drive recognitions.
 */
public class ASREngine implements IEngine, IRecognizer {

    private volatile AsrRecognizer recognizer;
    private volatile boolean init = false;
    private volatile boolean destroyed = false;

    public static ASREngine createEngine() {
        return new ASREngine();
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
        if (recognizer != null) {
            init = false;
            recognizer.destroy();
            recognizer = null;
        }
        final AsrRecognizer r = new AsrRecognizer(new Builder(this));
        int ret = r.initSession(bundle == null ? new Bundle() : bundle);
        if (ret != 0) {
            handler.onError(new SpeechError(ret, "init session failed"));
            return;
        }
        recognizer = r;
        new Handler(ModuleManager.getInstance().workLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (recognizer != r) {
                    return;
                }
                int code = r.initEngine();
                if (code == 0) {
                    init = true;
                    handler.onSuccess();
                } else {
                    handler.onError(new SpeechError(code, "init engine failed"));
                }
            }
        });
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
        if (recognizer != null) {
            recognizer.destroy();
        }
    }

    @Override
    public boolean isDestroy() {
        return destroyed;
    }

    @Override
    public int start(Bundle params, IRecognizerListener listener) {
        if (recognizer == null) {
            return 30001;
        }
        return recognizer.start(params == null ? new Bundle() : params, listener);
    }

    @Override
    public void stop() {
        if (recognizer != null) {
            recognizer.stop();
        }
    }

    @Override
    public void cancel() {
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    @Override
    public void feedAudioData(byte[] data, int length) {
        if (recognizer != null) {
            recognizer.feedAudioData(data, length);
        }
    }

    @Override
    public boolean isListening() {
        return recognizer != null && recognizer.isListening();
    }

    @Override
    public void updateHotWord(Bundle params, IUpdateHotWordListener listener) {
        if (recognizer != null) {
            recognizer.updateHotWord(params, listener);
        }
    }

    public static class Builder {
        private final IEngine engine;

        public Builder(IEngine engine) {
            this.engine = engine;
        }

        public IEngine getEngine() {
            return engine;
        }
    }
}
