package com.vivo.agent.speech;

import static com.vivo.agent.testing.SpeechStart.tone;
import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.recognizeprocess.AsrInformation;
import com.vivo.agent.asr.recognizeprocess.IAsrInitListener;
import com.vivo.agent.asr.recognizeprocess.IAsrRecognizeListener;
import com.vivo.agent.asr.recognizeprocess.NluInformation;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.utils.SpeechSdkParams;
import com.vivo.speechsdk.tools.SdkTools;
import com.vivo.vcodeimpl.db.single.SingleDbManager;

import android.provider.Settings;

import com.vivo.agent.AgentService;
import com.vivo.agent.asr.tts.TtsFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.AsrServer;
import standin.TtsServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Speech recognition: the SDK is initialised through SpeechSdkInit, the web-api recognizer
 * is created as SmartVoiceService does, a recognition is started with the app's own audio
 * (key_inner_recorder false) and the audio is fed in. A stand-in ASR websocket server on
 * 127.0.0.1, named by the property jovi_vivo_ws_host, answers the start frame, counts the audio and
 * sends the text back after the end marker.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrRecognizeTest {

    private AsrServer server;
    private TtsServer ttsServer;

    @Before
    public void setUp() throws Exception {
        server = new AsrServer().answer("打开蓝牙").start();
        ShadowSystemProperties.override("jovi_vivo_ws_host", server.url());
        // The TTS host takes the form and answers with audio.
        ttsServer = new TtsServer().answer(tone()).start();
        ShadowSystemProperties.override("jovi_vivo_tts_host", ttsServer.url());
    }

    @After
    public void tearDown() throws Exception {
        SpeechSdkInit.destorySDK();
        server.stop();
        ttsServer.stop();
        // Lets the closing sockets finish before the next test starts the SDK again.
        Thread.sleep(300);
    }

    private Recognizer initRecognizer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SpeechSdkParams params = new SpeechSdkParams();
        params.vaid = "vaid-1";
        params.property = "PD2000";
        params.productName = "PD2000";
        params.productVersion = "1.0";
        params.versionCode = "100";
        params.pkgName = app.getPackageName();
        params.isNetEnable = true;
        AtomicInteger sdk = new AtomicInteger();
        SpeechSdkInit.initSpeechSdk(app, params, new ISpeechSdkInitListener() {
            @Override
            public void onInitSuccess() {
                sdk.set(1);
            }

            @Override
            public void onInitFailed(int code, String message) {
                sdk.set(-code);
            }
        });
        waitFor(() -> sdk.get() != 0);
        assertEquals(1, sdk.get());
        AtomicInteger engine = new AtomicInteger(-1);
        Bundle args = new Bundle();
        args.putInt("params_key_engine_type", 2);
        Recognizer recognizer = Recognizer.Creator.createRecognizer(args, new IAsrInitListener() {
            @Override
            public void onSuccess(int engineType) {
                engine.set(engineType);
            }

            @Override
            public void onFail(int engineType, int what, String message) {
                engine.set(-what);
            }
        });
        waitFor(() -> engine.get() != -1);
        assertEquals(2, engine.get());
        return recognizer;
    }

    private static class Result implements IAsrRecognizeListener {
        final List<String> finals = new CopyOnWriteArrayList<>();
        final AtomicInteger error = new AtomicInteger();
        volatile boolean ended;

        @Override public void onRecordStart(int engineType) { }
        @Override public void onRecordEnd(int engineType) { }
        @Override public void onSpeechStart(int engineType) { }
        @Override public void onSpeechEnd(int engineType) { }
        @Override public void onVolumeChanged(int engineType, int volume, byte[] recordBuffer) { }

        @Override
        public void onAsrResult(int engineType, AsrInformation result) {
            if (result.isLast()) {
                finals.add(engineType + ":" + result.getText());
            }
        }

        @Override public void onNluResult(int engineType, NluInformation information) { }
        @Override public void onEvent(int engineType, int what, Bundle args) { }

        @Override
        public void onError(int engineType, int code, String message) {
            error.set(code);
        }

        @Override public void onStatus(int status) { }

        @Override
        public void onEnd(int engineType) {
            ended = true;
        }
    }

    private static Bundle startParams() {
        Bundle params = new Bundle();
        params.putBoolean("key_inner_recorder", false);
        params.putInt("key_sample_rate_hz", 16000);
        params.putInt("key_request_mode", 1);
        params.putInt("key_asr_time_out", 5000);
        params.putString("key_vad_mode", "agent");
        return params;
    }

    @Test
    public void fedAudioIsRecognizedByTheServer() throws Exception {
        // The SDK tools app runs: the SDK tells it what it starts.
        List<Integer> toolCodes = new CopyOnWriteArrayList<>();
        ComponentName tools = new ComponentName("com.vivo.speechsdk.tools", "com.vivo.speechsdk.tools.service.SdkToolsService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.intent.action.SPEECHSDK_TOOLS").setPackage(tools.getPackageName()).setComponent(tools),
                tools, new SdkTools.Stub() {
                    @Override
                    public void sendInfo(int code, int type, int info, Bundle data) {
                        toolCodes.add(code);
                    }
                });
        Recognizer recognizer = initRecognizer();
        shadowOf(Looper.getMainLooper()).idle();
        Result result = new Result();

        assertEquals(0, recognizer.startRecognize(startParams(), result));
        assertTrue(toolCodes.toString(), toolCodes.contains(10004));
        byte[] frame = tone();
        for (int i = 0; i < 10; i++) {
            recognizer.feedAudioData(frame, frame.length);
        }
        waitFor(() -> server.audioBytes.get() >= 20_000 || result.error.get() != 0 || result.ended);
        recognizer.stopRecognize();
        waitFor(() -> !result.finals.isEmpty() && result.ended || result.error.get() != 0);

        assertEquals("error " + result.error.get() + ", audio " + server.audioBytes.get(), 0, result.error.get());
        assertEquals("[2:打开蓝牙]", result.finals.toString());
        assertTrue(server.requestLine, server.requestLine.startsWith("GET /asr/v2"));
        JSONObject start = new JSONObject(server.texts.get(0));
        assertEquals("started", start.getString("type"));
        assertEquals(1, start.getInt("mode"));
        // The stand-in opus coder passes the PCM through.
        assertTrue("audio " + server.audioBytes.get(), server.audioBytes.get() >= 20_000);
    }

    @Test
    public void secondStartWhileListeningIsRefusedUntilTheSessionEnds() throws Exception {
        Recognizer recognizer = initRecognizer();
        Result first = new Result();
        assertEquals(0, recognizer.startRecognize(startParams(), first));
        assertEquals(30211, recognizer.startRecognize(startParams(), new Result()));
        // Cancelled once the server has the start frame, so no handshake is left pending.
        waitFor(() -> !server.texts.isEmpty());
        recognizer.cancelRecognize();
        waitFor(() -> first.ended);
        assertTrue(first.ended);

        Result second = new Result();
        assertEquals(0, recognizer.startRecognize(startParams(), second));
        recognizer.cancelRecognize();
        waitFor(() -> second.ended);
        assertTrue(second.ended);
    }

    private static String dateFormatAnswer(String format) throws Exception {
        JSONObject scene = new JSONObject().put("action", "setting.date_format").put("executable", "0")
                .put("screenLock", "1").put("nlg", "{\"text\":\"Done\"}")
                .put("slot", new JSONObject().put("date_format", format));
        return new JSONObject().put("sessionId", "session-" + format)
                .put("sceneList", new org.json.JSONArray().put(scene)).toString();
    }

    /**
     * From the app's start: a spoken query is recognised and understood by the
     * server, the float window shows the asked text and its NLU answer runs; the session ends, so
     * a second query runs its own answer. An app answer then reaches the TTS host (jovi_vivo_tts_host).
     * The recognition's report reaches the app's report store.
     */
    @Test
    public void aSpokenQueryRunsItsNluAnswerAndTheNextOneToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The microphone hears the user speaking: the tone, at its real pace.
        SpeechStart.hear(tone());
        SpeechStatus status = new SpeechStatus();
        EventBus.getDefault().register(status);
        ServiceController<SmartVoiceService> speech = Robolectric.buildService(SmartVoiceService.class).create();
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        try {
            waitFor(() -> status.seen.contains(19));
            assertTrue("speech engine ready", status.seen.contains(19));

            // In mode 2 the text and the NLU answer come back once a second of audio has come.
            server.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            // The wake word: the float window opens and listening starts.
            agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            waitFor(() -> "24".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("24", Settings.System.getString(app.getContentResolver(), "time_12_24"));
            TextView asked = Windows.added(MinFloatWindowView.class).findViewById(R.id.float_ask_text);
            waitFor(() -> "use the 24 hour clock".equals(asked.getText().toString()));
            assertEquals("use the 24 hour clock", asked.getText().toString());
            // The speech service's report of the final result is stored for upload.
            waitFor(() -> SingleDbManager.getInstance().queryAll("032").stream()
                    .anyMatch(row -> "00001|032".equals(row.getEventId())));
            assertTrue(SingleDbManager.getInstance().queryAll("032").stream()
                    .anyMatch(row -> "00001|032".equals(row.getEventId())));
            assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.tag.endsWith("SmartVoiceService")
                    && (log.throwable instanceof NullPointerException || log.msg.contains("NullPointerException"))));

            // The session ends (status 31), so the next start is not refused.
            waitFor(() -> status.seen.contains(31));
            server.answer("use the 12 hour clock").nlu(dateFormatAnswer("12"));
            agent.get().startRecognizeBySender(3);
            waitFor(() -> "12".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("12", Settings.System.getString(app.getContentResolver(), "time_12_24"));

            // An app answer (a TtsRequestEvent) is spoken by the TTS host.
            EventDispatcher.getInstance().requestNlg("it will be sunny tomorrow", true);
            waitFor(() -> !ttsServer.forms.isEmpty());
            assertTrue(String.valueOf(ttsServer.forms), ttsServer.forms.get(0).contains("text=it will be sunny tomorrow"));
            waitFor(() -> !TtsFactory.findTtsEngine(1).isSpeaking());
        } finally {
            EventBus.getDefault().unregister(status);
            agent.destroy();
            speech.destroy();
        }
    }

    /**
     * A first run: the speech service and the agent service start before the user has
     * agreed to the privacy dialog. Once the user agrees on the privacy page, the first wake is heard
     * and answered, and so is the next.
     */
    @Test
    public void onAFirstRunTheWakesAfterAgreeingAreHeardAndAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        SpeechStart.hear(tone());
        SpeechStatus status = new SpeechStatus();
        EventBus.getDefault().register(status);
        ServiceController<SmartVoiceService> speech = Robolectric.buildService(SmartVoiceService.class).create();
        ServiceController<AgentService> agent = AgentStart.start();
        try {
            // The start settles (the speech SDK is up); then the user agrees on the privacy page.
            waitFor(SpeechSdkInit::getSpeechSdkStatus);
            Privacy.agree(null);
            waitFor(() -> status.seen.contains(19) && TtsFactory.findTtsEngine(1) != null
                    && TtsFactory.findTtsEngine(1).hasInit());

            server.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            waitFor(() -> "24".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("24", Settings.System.getString(app.getContentResolver(), "time_12_24"));

            waitFor(() -> status.seen.contains(31));
            server.answer("use the 12 hour clock").nlu(dateFormatAnswer("12"));
            agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 2);
            waitFor(() -> "12".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("12", Settings.System.getString(app.getContentResolver(), "time_12_24"));
        } finally {
            EventBus.getDefault().unregister(status);
            agent.destroy();
            speech.destroy();
        }
    }

    /**
     * A wake that comes as the speech service starts, before its recognizer has finished init:
     * the listening ends at once (status 31) instead of hanging, and once the recognizer is
     * ready the next wake is heard and answered.
     */
    @Test
    public void aWakeBeforeTheRecognizerIsReadyEndsTheListeningAndTheNextWakeIsHeard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        SpeechStart.hear(tone());
        SpeechStatus status = new SpeechStatus();
        EventBus.getDefault().register(status);
        ServiceController<AgentService> agent = AgentStart.start();
        ServiceController<SmartVoiceService> speech = Robolectric.buildService(SmartVoiceService.class).create();
        try {
            // The wake word right after the speech service's start.
            agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            waitFor(() -> status.seen.contains(31));
            assertTrue("statuses " + status.seen, status.seen.contains(31));
            assertTrue(server.texts.isEmpty());

            waitFor(() -> status.seen.contains(19));
            server.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 2);
            waitFor(() -> "24".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("24", Settings.System.getString(app.getContentResolver(), "time_12_24"));
        } finally {
            EventBus.getDefault().unregister(status);
            agent.destroy();
            speech.destroy();
        }
    }

    /** The speech states the voice engine posts. */
    public static class SpeechStatus {
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(SpeechStatusEvent event) {
            seen.add(event.getStatus());
        }
    }
}
