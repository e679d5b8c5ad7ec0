package com.vivo.agent.report;

import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.base.handler.MainHandler;
import com.vivo.agent.speech.AsrListener;
import com.vivo.agent.speech.AsrOutput;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.impl.TextPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;
import com.vivo.speechsdk.common.module.ModuleManager;

import java.util.Arrays;
import java.util.List;

/**
 * The recognition callback the speech service (SmartVoiceService) reports to: it hands the voice
 * session's engine the final text as a TextPayload, the NLU answer as a VerticalsPayload and the
 * end, failure or cancel that closes the session. The speech service calls onAudioFormat when
 * recording starts, onRecognizeStart when it ends, onRecognizeEnd and onRecognizeCancel when speech
 * starts and ends, onRecognizeStop at the session's end and onPartialResult with the NLU packet.
 */
public class RecognizeResultListener implements AsrListener {
    private static final String TAG = "RecognizeResultListener";

    private static final List<Integer> NO_SPEECH = Arrays.asList(30206, 30200, 30214, 30213, 70000);

    private final SmartVoiceManager session;
    /** An NLU packet that came while still recording; the engine gets it once the recording (or the session) ends. */
    private volatile String recordingNlu;
    /** A dictated final text that came while still recording, handed on like the NLU packet. */
    private volatile Runnable recordingText;

    public RecognizeResultListener(SmartVoiceManager session) {
        this.session = session;
    }

    /** The NLU packet (and the NLU service's answer) is a verticals payload in JSON. */
    public static VerticalsPayload parsePayload(String nlu) {
        if (TextUtils.isEmpty(nlu)) {
            return null;
        }
        try {
            return new Gson().fromJson(nlu, VerticalsPayload.class);
        } catch (Exception e) {
            LogUtils2.w(TAG, "bad nlu " + nlu);
            return null;
        }
    }

    @Override
    public void onInitResult(int code, String message) {
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onRecognizeInit(code, message);
        }
    }

    @Override
    public void onRecognizeStart() {
        session.pauseListening();
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onRecordEnd(true, 0);
        }
    }

    /**
     * Runs after the speech service's end callback and its record-end callbacks: their teardown
     * would stop the recorder that listening again on the answer starts. The SDK's work thread
     * can report a record end after the end (a stop queued behind the last module's end), so the
     * packet goes through that thread first, behind such a record end, then to the main thread.
     */
    private void onRecordingEnded() {
        Runnable text = recordingText;
        recordingText = null;
        if (text != null) {
            afterSdkCallbacks(text);
        }
        String nlu = recordingNlu;
        recordingNlu = null;
        if (nlu != null) {
            afterSdkCallbacks(() -> onPartialResult(nlu, 0));
        }
    }

    private static void afterSdkCallbacks(Runnable runnable) {
        new Handler(ModuleManager.getInstance().workLooper()).post(() -> MainHandler.get().post(runnable));
    }

    @Override
    public void onRecognizeError(int reason) {
        session.onRecognizeEnd();
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onRecognizeCanceled(reason);
        }
    }

    @Override
    public void onRecognizeEvent(int event, Bundle args) {
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onRecognizeEvent(event, args);
        }
    }

    @Override
    public void onRecognizeInfo(int i, String partialResult) {
    }

    @Override
    public void onAudioFormat(AudioFormat format) {
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onRecordStart(format);
        }
    }

    @Override
    public void onResult(AsrOutput output, int resultType) {
        VoiceEngine engine = session.getEngine();
        if (engine != null && output != null) {
            // A dictated text is typed and listened on from (its dictation ask card), so like the
            // NLU packet it reaches the engine once the recognition has ended.
            if (output.isLast() && session.isDictationMode() && session.isRecognizing()) {
                recordingText = () -> onResult(output, resultType);
                return;
            }
            // Result type 3 is the offline engine's.
            TextPayload payload = new TextPayload(output.getText(), output.isLast(), resultType == 3);
            session.setSpokenQuery(output.isLast());
            try {
                engine.onTextPayload(payload, output.isLast(), true);
            } finally {
                session.setSpokenQuery(false);
            }
        }
    }

    /**
     * The NLU packet answers the spoken query only when the engine sent that query to NLU, once
     * the recognition has ended (the agent service listens again on the answer only then).
     */
    @Override
    public void onPartialResult(String nlu, int engineType) {
        if (session.isRecognizing()) {
            recordingNlu = nlu;
            return;
        }
        VoiceEngine engine = session.getEngine();
        if (engine != null && session.isSpeechNluWanted()) {
            engine.onVerticalsPayload(parsePayload(nlu), true, false);
        }
    }

    @Override
    public void onAudioData(byte[] data, int length) {
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onAudioData(data, length);
        }
    }

    @Override
    public void onRecognizeEnd() {
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onSpeechStart();
        }
    }

    @Override
    public void onVolumeChanged(int rmsdB) {
        session.setVoiceVolume(rmsdB);
    }

    /**
     * Status 8 tells the user offline is unsupported, 13 that NLU timed out, 7 that nothing was
     * said (the codes the window's no-speech guide reads), 11 any other error.
     */
    @Override
    public void onRecognizeFailed(int errorCode, String message) {
        session.onRecognizeEnd();
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            int status = errorCode == -10000 ? 8 : errorCode == 30203 ? 13 : NO_SPEECH.contains(errorCode) ? 7 : 11;
            engine.onRecognizeError(status, errorCode, message);
        }
    }

    @Override
    public void onRecognizeCancel() {
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onSpeechEnd();
        }
    }

    @Override
    public void onRecognizeStop() {
        session.onRecognizeEnd();
        VoiceEngine engine = session.getEngine();
        if (engine != null) {
            engine.onRecognizeEnd();
        }
        onRecordingEnded();
    }
}
