package com.vivo.agent.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.recognizeprocess.AsrInformation;
import com.vivo.agent.asr.recognizeprocess.IAsrInitListener;
import com.vivo.agent.asr.recognizeprocess.IAsrRecognizeListener;
import com.vivo.agent.asr.recognizeprocess.NluInformation;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.utils.SpeechSdkParams;

import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.vivo.agent.AgentService;
import com.vivo.agent.asr.tts.TtsFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Job 7, speech recognition: the SDK is initialised through SpeechSdkInit, the web-api recognizer
 * is created as SmartVoiceService does, a recognition is started with the app's own audio
 * (key_inner_recorder false) and the audio is fed in. A stand-in ASR websocket server on
 * 127.0.0.1, named by the property jovi_vivo_ws_host, answers the start frame, counts the audio and
 * sends the text back after the end marker.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrRecognizeTest {

    private ServerSocket serverSocket;
    private HttpServer ttsServer;
    private final List<String> ttsForms = new CopyOnWriteArrayList<>();
    private Thread serverThread;
    private final List<String> texts = new CopyOnWriteArrayList<>();
    private final AtomicInteger audioBytes = new AtomicInteger();
    private volatile String requestLine;
    private volatile String reply = "打开蓝牙";
    /** The NLU packet the server sends after the text in mode 2. */
    private volatile String nlu;

    @Before
    public void setUp() throws Exception {
        serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        serverThread = new Thread(this::serve, "ws-stand-in");
        serverThread.setDaemon(true);
        serverThread.start();
        ShadowSystemProperties.override("jovi_vivo_ws_host",
                "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/asr/v2");
        // The TTS host takes the form and answers with audio.
        ttsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ttsServer.createContext("/tts", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ttsForms.add(URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            }
            byte[] audio = tone();
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        ttsServer.start();
        ShadowSystemProperties.override("jovi_vivo_tts_host",
                "http://127.0.0.1:" + ttsServer.getAddress().getPort() + "/tts");
    }

    @After
    public void tearDown() throws Exception {
        SpeechSdkInit.destorySDK();
        serverSocket.close();
        ttsServer.stop(0);
        // Lets the closing sockets finish before the next test starts the SDK again.
        Thread.sleep(300);
    }

    /** A minimal websocket server: one connection at a time, until the socket is closed. */
    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(15_000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                String key = null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                String line = reader.readLine();
                requestLine = line;
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String requestId = "";
                int mode = 0;
                boolean answered = false;
                while (true) {
                    int b0 = in.read();
                    if (b0 < 0) {
                        break;
                    }
                    int b1 = in.readUnsignedByte();
                    long len = b1 & 0x7f;
                    if (len == 126) {
                        len = in.readUnsignedShort();
                    } else if (len == 127) {
                        len = in.readLong();
                    }
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] payload = new byte[(int) len];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    int opcode = b0 & 0x0f;
                    if (opcode == 8) {
                        send(out, 0x88, payload);
                        break;
                    } else if (opcode == 1) {
                        String text = new String(payload, StandardCharsets.UTF_8);
                        texts.add(text);
                        requestId = new JSONObject(text).optString("request_id");
                        mode = new JSONObject(text).optInt("mode");
                        answered = false;
                        send(out, 0x81, "{\"action\":\"started\",\"sid\":\"sid-1\",\"code\":0}"
                                .getBytes(StandardCharsets.UTF_8));
                    } else if (opcode == 2) {
                        String marker = new String(payload, StandardCharsets.ISO_8859_1);
                        if ("--end--".equals(marker)) {
                            JSONObject data = new JSONObject().put("text", reply).put("is_last", true);
                            JSONObject result = new JSONObject().put("action", "result").put("type", "asr")
                                    .put("code", 0).put("vad_code", 1).put("request_id", requestId)
                                    .put("data", data);
                            send(out, 0x81, result.toString().getBytes(StandardCharsets.UTF_8));
                        } else if (!"--close--".equals(marker)) {
                            audioBytes.addAndGet(payload.length);
                            // In mode 2 (recognition and understanding) the text and the NLU
                            // answer go back once a second of audio has come.
                            if (mode == 2 && !answered && audioBytes.get() >= 32_000) {
                                answered = true;
                                for (String type : new String[]{"asr", "nlu"}) {
                                    JSONObject data = "asr".equals(type)
                                            ? new JSONObject().put("text", reply).put("is_last", true)
                                            : new JSONObject(nlu).put("is_last", true);
                                    send(out, 0x81, new JSONObject().put("action", "result").put("type", type)
                                            .put("code", 0).put("vad_code", 1).put("request_id", requestId)
                                            .put("data", data).toString().getBytes(StandardCharsets.UTF_8));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // connection ended
            }
        }
    }

    private static void send(OutputStream out, int head, byte[] payload) throws IOException {
        out.write(head);
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
        out.flush();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** 100 ms frames of a 440 Hz tone, loud enough to count as speech. */
    private static byte[] tone() {
        byte[] frame = new byte[3200];
        for (int i = 0; i < 1600; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            frame[2 * i] = (byte) s;
            frame[2 * i + 1] = (byte) (s >> 8);
        }
        return frame;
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
        Recognizer recognizer = initRecognizer();
        Result result = new Result();

        assertEquals(0, recognizer.startRecognize(startParams(), result));
        byte[] frame = tone();
        for (int i = 0; i < 10; i++) {
            recognizer.feedAudioData(frame, frame.length);
        }
        waitFor(() -> audioBytes.get() >= 20_000 || result.error.get() != 0 || result.ended);
        recognizer.stopRecognize();
        waitFor(() -> !result.finals.isEmpty() && result.ended || result.error.get() != 0);

        assertEquals("error " + result.error.get() + ", audio " + audioBytes.get(), 0, result.error.get());
        assertEquals("[2:打开蓝牙]", result.finals.toString());
        assertTrue(requestLine, requestLine.startsWith("GET /asr/v2"));
        JSONObject start = new JSONObject(texts.get(0));
        assertEquals("started", start.getString("type"));
        assertEquals(1, start.getInt("mode"));
        // The stand-in opus coder passes the PCM through.
        assertTrue("audio " + audioBytes.get(), audioBytes.get() >= 20_000);
    }

    @Test
    public void secondStartWhileListeningIsRefusedUntilTheSessionEnds() throws Exception {
        Recognizer recognizer = initRecognizer();
        Result first = new Result();
        assertEquals(0, recognizer.startRecognize(startParams(), first));
        assertEquals(30211, recognizer.startRecognize(startParams(), new Result()));
        // Cancelled once the server has the start frame, so no handshake is left pending.
        waitFor(() -> !texts.isEmpty());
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
     * Jobs 3 and 23 from the app's start: a spoken query is recognised and understood by the
     * server, the float window shows the asked text and its NLU answer runs; the session ends, so
     * a second query runs its own answer. An app answer then reaches the TTS host (jovi_vivo_tts_host).
     */
    @Test
    public void aSpokenQueryRunsItsNluAnswerAndTheNextOneToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgentPreferences.commitDefaultValue("instraction_dialog_show", true);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        byte[] voice = tone();
        // The microphone hears the user speaking: the tone, at its real pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = voice[i % voice.length];
                }
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        SpeechStatus status = new SpeechStatus();
        EventBus.getDefault().register(status);
        ServiceController<SmartVoiceService> speech = Robolectric.buildService(SmartVoiceService.class).create();
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        try {
            waitFor(() -> status.seen.contains(19));
            assertTrue("speech engine ready", status.seen.contains(19));

            reply = "use the 24 hour clock";
            nlu = dateFormatAnswer("24");
            agent.get().startRecognizeBySender(3);
            waitFor(() -> "24".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("24", Settings.System.getString(app.getContentResolver(), "time_12_24"));
            FloatFullscreenCardManager cards = FloatFullscreenCardManager.getInstance();
            waitFor(() -> cards.getDialogCount() > 0);
            assertEquals("use the 24 hour clock", cards.getDialogData(cards.getDialogCount() - 1).getAskText());

            // The session ends (status 31), so the next start is not refused.
            waitFor(() -> status.seen.contains(31));
            reply = "use the 12 hour clock";
            nlu = dateFormatAnswer("12");
            agent.get().startRecognizeBySender(3);
            waitFor(() -> "12".equals(Settings.System.getString(app.getContentResolver(), "time_12_24")));
            assertEquals("12", Settings.System.getString(app.getContentResolver(), "time_12_24"));

            // An app answer (a TtsRequestEvent) is spoken by the TTS host.
            EventDispatcher.getInstance().requestNlg("it will be sunny tomorrow", true);
            waitFor(() -> !ttsForms.isEmpty());
            assertTrue(String.valueOf(ttsForms), ttsForms.get(0).contains("text=it will be sunny tomorrow"));
            waitFor(() -> !TtsFactory.findTtsEngine(1).isSpeaking());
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
