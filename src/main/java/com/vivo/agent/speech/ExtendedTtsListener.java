/*
 * Adds speaking-progress updates to the SpeechCallback contract.
 */
package com.vivo.agent.speech;

public interface ExtendedTtsListener extends SpeechCallback {
    void onSpeakProgress(int progress);
}
