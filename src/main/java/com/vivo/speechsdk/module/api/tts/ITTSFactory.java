package com.vivo.speechsdk.module.api.tts;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.worker.ObjectFactory;

/**
 * The factory of a TTS module; ModuleManager.getService creates through createService.
 */
public interface ITTSFactory extends ObjectFactory<ITTSService> {

    ITTSService createService(Bundle bundle, Looper looper);

    IParser<TtsResult> getParser();

    String getVersion();

    @Override
    default ITTSService create(Bundle bundle, Looper looper) {
        return createService(bundle, looper);
    }
}
