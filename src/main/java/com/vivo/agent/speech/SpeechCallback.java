/*
 * Callback contract for speech output: start, speak begin, pause and resume, buffering progress,
 * completion with an error code, and the data-report hand-off.
 */
package com.vivo.agent.speech;

import java.util.Map;

public interface SpeechCallback {
    void onStart();
    void onSpeakBegin();
    void onCompleted(int error);
    void onSpeakPaused();
    void onSpeakResumed();
    void onBufferProgress(int progress);
    void onDataReport(String taskId, Map params, int index);//上数回调
}
