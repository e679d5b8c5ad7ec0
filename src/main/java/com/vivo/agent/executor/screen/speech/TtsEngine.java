/*
 * Adapts the screen TTS client to the speech SDK engine interface. init registers an event
 * listener on the shared ScreenClient and maps its status to the SDK init callback;
 * startSynthesis, sendText, stopSynthesis and isSpeaking send numbered requests to that client.
 * Incoming events are decoded from their bundles and fanned out to a long-lived ProgressManager
 * and to the current synthesis's PlaybackListener, while speaker lists go to a separate listener.
 */
package com.vivo.agent.executor.screen.speech;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.api.IEngine;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;

public class TtsEngine implements IEngine {

    /**
     * Receives SDK-style callbacks, with errors as SpeechError, across all synthesis runs.
     */
    private ProgressManager speakListener;
    private SpeakersListener speakersListener;

    /**
     * Replaced by each startSynthesis call, so events reach only the latest run's listener.
     */
    private PlaybackListener callback;

    private int sampleRate;

    /**
     * Set by an error event so that the following end event is not also reported to the playback
     * listener; cleared by startSynthesis.
     */
    private boolean hasError = false;

    private final ScreenClient.BundleListener eventListener = new ScreenClient.BundleListener() {
        @Override
        public int onResult(int eventCode, Bundle bundle) {
            switch (eventCode) {
                // socket connection error
                case -3:
                    if (callback != null) {
                        // Only the playback listener hears this, as error 30006 with no message.
                        callback.onError(30006, null);
                    }
                    break;
                case 200:
                    // Positions come from key_bos and key_eos, and both listeners receive the same
                    // audio array.
                    int percent = bundle.getInt("key_percent");
                    int textPos = bundle.getInt("key_bos");
                    int index = bundle.getInt("key_eos");
                    byte[] data = bundle.getByteArray("key_audio_data");
                    if (speakListener != null) {
                        speakListener.onBufferProgress(percent, textPos, index, data);
                    }
                    if (callback != null) {
                        callback.onBufferProgress(percent, textPos, index, data);
                    }
                    break;
                case 201:
                    if (speakListener != null) {
                        speakListener.onSpeakBegin();
                    }
                    if (callback != null) {
                        callback.onSpeakBegin();
                    }
                    break;
                case 203:
                    if (speakListener != null) {
                        speakListener.onSpeakPaused();
                    }
                    break;
                case 204:
                    if (speakListener != null) {
                        speakListener.onSpeakResumed();
                    }
                    break;
                case 205:
                    if (speakListener != null) {
                        speakListener.onPlayCompleted();
                    }
                    break;
                case 208:
                    if (speakListener != null) {
                        speakListener.onEnd();
                    }
                    // Example: a run that gets error 207 and then end 208 reports onError but not
                    // onEnd to the playback listener, while ProgressManager gets both.
                    if (!hasError) {
                        if (callback != null) {
                            callback.onEnd();
                        }
                    }
                    break;
                case 207:
                    int code = bundle.getInt("key_error_code");
                    String msg = bundle.getString("key_error_msg");
                    if (speakListener != null) {
                        speakListener.onError(new SpeechError(code, msg));
                    }
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                    hasError = true;
                    break;
                case 206:
                    int eventId = bundle.getInt("key_event_id");
                    // Event 311 answers the request sent by setSpeakersListener and goes only to
                    // the speakers listener.
                    if (eventId == 311) {
                        String support = bundle.getString("key_support_speakers");
                        if (speakersListener != null) {
                            speakersListener.onReceive(support);
                        }
                    } else {
                        // The id is removed so listeners get only the event's payload, with the id
                        // passed separately.
                        bundle.remove("key_event_id");
                        if (speakListener != null) {
                            speakListener.onEvent(eventId, bundle);
                        }
                        if (callback != null) {
                            callback.onEvent(eventId, bundle);
                        }
                    }
                    break;
            }
            return 0;
        }
    };


    public void setSpeakListener(ProgressManager listener) {
        speakListener = listener;
    }

    @Override
    public void init(Bundle bundle, InitListener listener) {
        ScreenClient.getInstance().addListener(eventListener);
        ScreenClient.getInstance().setStatusCallback(new StatusCallback() {
            @Override
            public void onStatus(int status, String message) {
                if (status != 0) {
                    // Any non-zero status is reported as the error code; zero means success.
                    listener.onError(new SpeechError(status));
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public void setSpeakersListener(SpeakersListener listener) {
        speakersListener = listener;
        // The listener is stored before the request is sent, so the 311 reply is routed to it.
        ScreenClient.getInstance().sendRequest(107, null, true);
    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public void doAction(int action) {

    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public void destroy() {
        ScreenClient.getInstance().destroy();
        ScreenClient.getInstance().removeListener(eventListener);
    }

    @Override
    public boolean isDestroy() {
        return false;
    }

    public int startSynthesis(Bundle bundle, PlaybackListener listener) {
        callback = listener;
        // The sample rate is taken from the request bundle, 24000 when absent.
        sampleRate = bundle.getInt("key_sample_rate", 24000);
        int result = ScreenClient.getInstance().sendRequest(102, bundle, true);
        // Cleared after the request is sent, so an error from an earlier run no longer suppresses
        // this run's end.
        hasError = false;
        return result;
    }

    public void stopSynthesis() {
        ScreenClient.getInstance().sendRequest(103, null, true);
    }

    public void sendText(String text) {
        // Empty or null text sends nothing.
        if (!TextUtils.isEmpty(text)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_text", text);
            ScreenClient.getInstance().sendRequest(108, bundle, true);
        }
    }

    public boolean isSpeaking() {
        // Uses the two-argument sendRequest and treats only a result of 1 as speaking.
        return ScreenClient.getInstance().sendRequest(106, null) == 1;
    }

}
