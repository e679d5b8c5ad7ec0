package com.vivo.agent.asr.recognizeprocess;

import android.os.Bundle;

/**
 * Callbacks of one recognition, each tagged with the engine type that produced it.
 */
public interface IAsrRecognizeListener {

    void onRecordStart(int engineType);

    void onRecordEnd(int engineType);

    void onSpeechStart(int engineType);

    void onSpeechEnd(int engineType);

    void onVolumeChanged(int engineType, int volume, byte[] recordBuffer);

    void onAsrResult(int engineType, AsrInformation result);

    void onNluResult(int engineType, NluInformation information);

    void onEvent(int engineType, int what, Bundle args);

    void onError(int engineType, int code, String message);

    default void onStatus(int status) {
    }

    void onEnd(int engineType);
}
