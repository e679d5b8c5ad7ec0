/*
 * Callback contract for one speech-recognition session. An implementer receives the init outcome,
 * the start of recognition, the audio format, raw audio with its level, partial and final results,
 * and then the end, failure, cancel or stop.
 */
package com.vivo.agent.speech;

import android.media.AudioFormat;
import android.os.Bundle;

public interface AsrListener {
    void onInitResult(int code, String message);
    void onRecognizeStart();
    void onRecognizeError(int errorCode);
    void onRecognizeEvent(int event,Bundle args);
    void onRecognizeInfo(int i, String partialResult);
    void onAudioFormat(AudioFormat format);
    void onResult(AsrOutput output, int resultType);
    void onPartialResult(String text, int flag);

    void onAudioData(byte[] data, int rms);

    void onRecognizeEnd();
    void onVolumeChanged(int rmsdB);
    void onRecognizeFailed(int errorCode, String message);
    void onRecognizeCancel();
    void onRecognizeStop();
}
