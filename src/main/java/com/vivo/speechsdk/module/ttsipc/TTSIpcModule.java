/*
 * Exposes an IPC-backed TTS engine as a lazily loaded module. Each createService call builds a new
 * TTSServiceImpl from the caller's looper and the context held by mSpeechContext. The creation
 * bundle is ignored, and the factory supplies no parser and no version.
 */
package com.vivo.speechsdk.module.ttsipc;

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
public class TTSIpcModule extends AbsModule {
    private final ITTSFactory factory = new ITTSFactory() {
        @Override
        public IParser<TtsResult> getParser() {
            return null;
        }

        @Override
        public ITTSService createService(Bundle bundle, Looper looper) {
            return new TTSServiceImpl(looper, mSpeechContext.getContext());
        }

        @Override
        public String getVersion() {
            return null;
        }
    };

    @Override
    public <T extends Factory> T getFactory() {
        // The cast is unchecked: callers get the one ITTSFactory instance as whatever Factory
        // subtype they ask for.
        return (T) factory;
    }
}
