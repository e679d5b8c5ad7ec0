package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface IVadListener {

    void onVadData(byte[] data, int flag);

    void onEvent(int eventType, Bundle result);

    void onError(SpeechError error);
}
