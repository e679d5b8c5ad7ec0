/*
 * Callbacks for a recognition session: audio buffers, partial and final results, start and end of
 * speech, and input level.
 */
package com.vivo.agent.speech;

import android.os.Bundle;

public interface SpeechListener {
    void onBufferReceived(byte[] buffer);

    void onResults(Bundle results);

    void onPartialResults(Bundle partialResults);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onRmsChanged(float rmsdB);
}
