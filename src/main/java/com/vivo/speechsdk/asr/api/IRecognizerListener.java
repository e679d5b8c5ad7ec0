package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface IRecognizerListener {

    void onRecordStart();

    void onRecordEnd();

    void onSpeechStart();

    void onSpeechEnd();

    void onVolumeChanged(int volume, byte[] data);

    void onResult(int status, String result);

    void onEvent(int eventCode, Bundle data);

    void onError(SpeechError error);

    void onEnd();
}
