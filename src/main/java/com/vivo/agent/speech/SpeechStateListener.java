/*
 * Callback contract for a speech task's lifecycle: start, progress, state change, end, error,
 * cancel and stop.
 */
package com.vivo.agent.speech;

public interface SpeechStateListener {
    void onStateStart();
    void onStateError(int errorCode);
    void onStateEnd();
    void onStateProgress(int process);
    void onStateCancel();
    void onStateChanged(int curState);
    void onStateStop();
}
