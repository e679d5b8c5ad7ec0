package com.vivo.speechsdk.module.api.ym;

import android.os.Bundle;

import com.vivo.speechsdk.module.api.asr.IASRService;
import com.vivo.speechsdk.worker.Factory;

public interface YmFactory extends Factory {

    IASRService createASRService(Bundle params);

    com.vivo.speechsdk.module.api.tts.ITTSService createTTSService(Bundle params);
}
