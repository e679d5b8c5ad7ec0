/*
 * Registers the mixing TTS engine as a lazily loaded module. Each createService call returns a new
 * MixerTTSService bound to the given looper, and the bundle is ignored here because the mixer
 * reads its settings in init and start. The factory has no parser and no version.
 */
package com.vivo.speechsdk.module.ttsmixer;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.module.api.tts.ITTSFactory;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TtsResult;
import com.vivo.speechsdk.worker.Factory;

@ModuleAnno(lazyLoad = true)
public class TTSMixerModule extends AbsModule {
    private final ITTSFactory factory = new ITTSFactory() {
        @Override
        public IParser<TtsResult> getParser() {
            return null;
        }

        @Override
        public ITTSService createService(Bundle bundle, Looper looper) {
            return new MixerTTSService(looper);
        }

        @Override
        public String getVersion() {
            return null;
        }
    };

    @Override
    public <T extends Factory> T getFactory() {
        // The cast is unchecked and returns the single anonymous factory as the requested Factory
        // type.
        return (T) factory;
    }
}
