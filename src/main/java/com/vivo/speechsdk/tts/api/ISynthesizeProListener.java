package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

/**
 * Synthesis callbacks that also carry the request id of the speak call they belong to.
 */
public interface ISynthesizeProListener {

    void onSpeakBegin(int requestId);

    void onBufferProgress(int percent, int beginPos, int endPos, byte[] audio, int requestId);

    void onSpeakPaused(int requestId);

    void onSpeakResumed(int requestId);

    void onPlayProgress(int percent, int beginPos, int endPos, int requestId);

    void onPlayCompleted(int requestId);

    void onEvent(int eventType, Bundle bundle, int requestId);

    void onError(SpeechError error, int requestId);

    void onEnd(int requestId);
}
