package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.tts.TtsFactory;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.speech.SmartVoiceService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.AsrServer;
import standin.TtsServer;

/**
 * The speech service and the agent service as the app starts them, after the user agreed to the
 * privacy dialog, with the ASR and TTS stand-ins their properties name and a microphone that hears
 * a tone at its real pace; ready once the recognizer reports its init (status 19).
 */
public final class SpeechStart implements AutoCloseable {
    public final AsrServer asr;
    public final TtsServer tts;
    /** The speech states the voice engine posted. */
    public final List<Integer> statuses = new CopyOnWriteArrayList<>();
    public ServiceController<SmartVoiceService> speech;
    public ServiceController<AgentService> agent;

    private SpeechStart() throws Exception {
        asr = new AsrServer().start();
        ShadowSystemProperties.override("jovi_vivo_ws_host", asr.url());
        tts = new TtsServer().answer(tone()).start();
        ShadowSystemProperties.override("jovi_vivo_tts_host", tts.url());
    }

    public static SpeechStart start() throws Exception {
        SpeechStart start = new SpeechStart();
        Privacy.agree(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hear(tone());
        EventBus.getDefault().register(start);
        start.speech = Robolectric.buildService(SmartVoiceService.class).create();
        start.agent = AgentStart.start();
        // Ready: recognition (status 19) and then the online TTS engine, which is built only after 19 is posted.
        BooleanSupplier ready = () -> start.statuses.contains(19)
                && TtsFactory.findTtsEngine(1) != null && TtsFactory.findTtsEngine(1).hasInit();
        waitFor(ready);
        if (!ready.getAsBoolean()) {
            throw new AssertionError("the speech engine did not get ready");
        }
        return start;
    }

    /** From now on the microphone hears this sound again and again, at its real pace. */
    public static void hear(byte[] voice) {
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
    }

    /** Before the app's own subscribers, which may start the next state on another thread. */
    @Subscribe(priority = 1)
    public void onEvent(SpeechStatusEvent event) {
        statuses.add(event.getStatus());
    }

    /** Waits up to 30 s for the condition, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 100 ms of a 440 Hz tone, 16 kHz 16 bit: speech to the recognizer, audio to the player. */
    public static byte[] tone() {
        byte[] frame = new byte[3200];
        for (int i = 0; i < 1600; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            frame[2 * i] = (byte) s;
            frame[2 * i + 1] = (byte) (s >> 8);
        }
        return frame;
    }

    @Override
    public void close() throws Exception {
        EventBus.getDefault().unregister(this);
        agent.destroy();
        speech.destroy();
        SpeechSdkInit.destorySDK();
        // The SDK's work thread ends here, so what it still hands to the main looper (late speech
        // callbacks to this test's services) is not run in the next test of this JVM.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Work-Thread")) {
                thread.join(5_000);
            }
        }
        asr.stop();
        tts.stop();
    }
}
