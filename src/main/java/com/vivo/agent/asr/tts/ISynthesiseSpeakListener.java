package com.vivo.agent.asr.tts;

import android.os.Bundle;

/**
 * Callbacks of one speak request, each tagged with the engine type that speaks.
 */
public interface ISynthesiseSpeakListener {

    void onPlayBegin(int engineType);

    void onBufferProgress(int engineType, int percent, int beginPos, int endPos, byte[] data,
                          String viseme);

    void onPlayProgress(int engineType, int percent, int beginPos, int endPos);

    void onSpeakPaused(int engineType);

    void onSpeakResumed(int engineType);

    void onPlayCompleted(int engineType);

    void onEvent(int engineType, int eventType, Bundle bundle);

    void onError(int engineType, int errorCode, String error);

    void onEnd(int engineType);
}
