/*
 * Registers an NLU result listener and starts recognition from a string and parameters.
 */
package com.vivo.agent.report;

import com.vivo.agent.speech.RecognizeParam;

public interface VoiceListenerRegistry {
    void setResultListener(NetSdkInitListener listener);
    void recognize(String param, RecognizeParam recognizeParam);
}
