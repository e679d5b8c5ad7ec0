/*
 * Declares control of a speech recognizer: starting and stopping it, setting its mode, running
 * recognition with parameters or a callback, and registering the listeners it reports to.
 */
package com.vivo.agent.report;

import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.SpeechCallback;

public interface AsrEngine {
    void start();
    void stop();
    void setMode(int mode);
    void startRecognize(int mode, String startParam, String command, boolean streamable, boolean restartAsr, SpeechCallback callback);
    void setSpeechListener(AsrListener listener);
    void setRecognizeListener(SpeechCallback listener);
    void recognize(boolean initIfNeed, RecognizeParam recognizeParam);
}
