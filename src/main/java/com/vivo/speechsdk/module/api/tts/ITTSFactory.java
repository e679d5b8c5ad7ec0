package com.vivo.speechsdk.module.api.tts;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.worker.Factory;

public interface ITTSFactory extends Factory {

    ITTSService createService(Bundle bundle, Looper looper);

    IParser<TtsResult> getParser();

    String getVersion();
}
