/*
 * Receives one synthesis run's progress: speech start, buffered audio with positions, events,
 * errors as code and message, and the end.
 */
package com.vivo.agent.executor.screen.speech;

import android.os.Bundle;

public interface PlaybackListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int textPos, int index, byte[] audioData);

    void onEvent(int eventType, Bundle bundle);

    void onError(int code, String msg);

    void onEnd();
}
