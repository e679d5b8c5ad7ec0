/*
 * Combines all recognizer, NLU, response and speech callbacks with payload processing, request
 * preparation, scene clearing and teardown, plus the flag-derived checks for float, recording and
 * executor.
 */
package com.vivo.agent.report;

import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

public interface VoiceEngine extends AsrListener, NetSdkInitListener, TtsStatusListener, SpeechCallback {
   void processPayload(VerticalsPayload payload);
   boolean isFloatActive(boolean showUI);
   void recordText(String text);
   RecognizeParam prepareParam(RecognizeParam param);
   void setFlags(int flags);
   void clearScene();
   void destroy();
   boolean isStreaming();
   int getFlags();
   boolean isRecordingEnabled();
   boolean isExecutorEnabled();
}
