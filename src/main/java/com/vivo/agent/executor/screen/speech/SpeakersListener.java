/*
 * Receives the supported speaker list as a single string.
 */
package com.vivo.agent.executor.screen.speech;

public interface SpeakersListener {

    void onReceive(String speakers);
}
