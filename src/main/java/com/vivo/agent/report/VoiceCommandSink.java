/*
 * Accepts vertical payloads to process and a listener for responses.
 */
package com.vivo.agent.report;

import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

public interface VoiceCommandSink {
    void setResponseListener(TtsStatusListener listener);
    void processPayload(VerticalsPayload payload);
}
