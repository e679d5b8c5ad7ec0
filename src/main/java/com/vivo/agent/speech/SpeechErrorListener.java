/*
 * Single callback that reports an error as a numeric code plus a message.
 */
package com.vivo.agent.speech;

public interface SpeechErrorListener {
    void onError(int code, String message);
}
