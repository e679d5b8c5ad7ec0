package com.vivo.speechsdk.module.api.asr;

import android.os.Bundle;

public interface IASRService {

    int init(Bundle config, ASRServiceListener listener);

    boolean isInit();

    int start(Bundle bundle);

    void feedAudioData(byte[] data, int dataLen);

    void stop();

    void cancel();

    void destroy();

    void updateHotWord(Bundle params, UpdateHotwordListener listener);
}
