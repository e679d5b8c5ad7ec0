package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface ISynthesizeListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, byte[] audio);

    void onSpeakPaused();

    void onSpeakResumed();

    void onPlayProgress(int percent, int beginPos, int endPos);

    void onPlayCompleted();

    void onEvent(int eventType, Bundle bundle);

    void onError(SpeechError error);

    void onEnd();
}
