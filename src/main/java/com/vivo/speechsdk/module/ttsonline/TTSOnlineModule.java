/*
 * Registers the online TTS engine as a lazily loaded module that implements IModule directly. init
 * must run before createService, because createService reads the stored SpeechContext. For encode
 * 3 createService returns an OnlineTTSService; otherwise it returns a StreamTTSService with the
 * looper. Both services get the context's extras as their config.
 */
package com.vivo.speechsdk.module.ttsonline;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.IModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.module.api.tts.ITTSFactory;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TtsResult;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.SpeechContext;

@ModuleAnno(lazyLoad = true)
public class TTSOnlineModule implements IModule {
    private final ITTSFactory factory = new ITTSFactory() {
        @Override
        public IParser<TtsResult> getParser() {
            // A new TtsResultParser is built for each call.
            return new TtsResultParser();
        }

        @Override
        public ITTSService createService(Bundle bundle, Looper looper) {
            // encode 3 is mp3
            if (bundle.getInt("key_audio_encode") == 3) {
                return new OnlineTTSService(speechContext.getExtras(), speechContext);
            } else {
                return new StreamTTSService(speechContext.getExtras(), looper);
            }
        }

        @Override
        public String getVersion() {
            return null;
        }
    };
    private SpeechContext speechContext;

    @Override
    public void release() {

    }

    @Override
    public <T extends Factory> T getFactory() {
        return (T) factory;
    }

    @Override
    public int init(SpeechContext speechContext) {
        this.speechContext = speechContext;
        return 0;
    }

    @Override
    public String getVersion() {
        return null;
    }
}
