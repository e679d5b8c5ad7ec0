/*
 * Receives the recognition lifecycle: init result, recording start and end, speech start and end,
 * raw audio, progress, partial and final text, vertical or quick-command results, events, errors,
 * cancellation and end. OnlineVoiceEngine forwards each of these to a registered listener after
 * its own handling.
 */
package com.vivo.agent.report;

import android.media.AudioFormat;
import android.os.Bundle;

import com.vivo.agent.base.model.bean.QuickCommandBean;
import com.vivo.aisdk.net.payload.impl.TextPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

public interface AsrListener {
    void onRecognizeInit(int code, String result);

    void onTextPayload(TextPayload payload, boolean isLast, boolean needDispatch);

    void onVerticalsPayload(VerticalsPayload payload, boolean needExecute, boolean needResponse);

    void onQuickCommand(QuickCommandBean quickCommand);

    void onRecognizeError(int eventType, int code, String result);

    void onRecordStart(AudioFormat format);

    void onRecordEnd(boolean hasAsr, long timestamp);

    void onSpeechStart();

    void onSpeechEnd();

    void onRecognizeCanceled(int reason);

    void onRecognizeEnd();

    void onProgress(int progress);

    void onAudioData(byte[] seg, int len);

    void onRecognizeEvent(int eventType, Bundle params);
}
