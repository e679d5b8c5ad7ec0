package com.vivo.agent.speech;

import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.tts.BaseTtsEngine;
import com.vivo.agent.asr.tts.ISynthesiseInitListener;
import com.vivo.agent.asr.tts.ISynthesiseSpeakListener;
import com.vivo.agent.asr.tts.RoleConfig;
import com.vivo.agent.asr.tts.TtsFactory;
import com.vivo.agent.asr.utils.SpeechSdkParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.TtsServer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Speech output: the online TTS engine (TtsFactory type 1, as TtsPlayer builds it) speaks a
 * text; the audio is fetched from a stand-in TTS host on 127.0.0.1 named by the property
 * jovi_vivo_tts_host, and handed back through the speak listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsFetchTest {

    private TtsServer server;
    private final byte[] audio = new byte[4800];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i % 64);
        }
        server = new TtsServer().answer(audio).start();
        ShadowSystemProperties.override("jovi_vivo_tts_host", server.url());
    }

    @After
    public void tearDown() {
        TtsFactory.destroyEngine(1);
        SpeechSdkInit.destorySDK();
        server.stop();
    }

    @Test
    public void spokenTextIsFetchedFromTheTtsHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeechSdkParams params = new SpeechSdkParams();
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

        AtomicInteger init = new AtomicInteger();
        BaseTtsEngine engine = TtsFactory.buildTtsEngine(app, 1, new ISynthesiseInitListener() {
            @Override
            public void onInitSuccess(int engineType) {
                init.set(engineType);
            }

            @Override
            public void onInitFailed(int engineType, int errorCode, String error) {
                init.set(-errorCode);
            }
        });
        waitFor(() -> init.get() != 0);
        assertEquals(1, init.get());

        AtomicInteger received = new AtomicInteger();
        AtomicInteger error = new AtomicInteger();
        AtomicInteger begun = new AtomicInteger();
        RoleConfig role = new RoleConfig.Builder().withText("今天天气晴").withSpeaker("yige")
                .withStreamType(3).build();
        int ret = engine.speak(role, new ISynthesiseSpeakListener() {
            @Override public void onPlayBegin(int engineType) { begun.incrementAndGet(); }

            @Override
            public void onBufferProgress(int engineType, int percent, int beginPos, int endPos,
                                         byte[] data, String viseme) {
                if (data != null) {
                    received.addAndGet(data.length);
                }
            }

            @Override public void onPlayProgress(int engineType, int percent, int beginPos, int endPos) { }
            @Override public void onSpeakPaused(int engineType) { }
            @Override public void onSpeakResumed(int engineType) { }
            @Override public void onPlayCompleted(int engineType) { }
            @Override public void onEvent(int engineType, int eventType, Bundle bundle) { }

            @Override
            public void onError(int engineType, int errorCode, String msg) {
                error.set(errorCode);
            }

            @Override public void onEnd(int engineType) { }
        });
        assertEquals(0, ret);
        waitFor(() -> received.get() >= audio.length || error.get() != 0);

        assertEquals(0, error.get());
        assertEquals(audio.length, received.get());
        assertEquals(1, server.forms.size());
        assertTrue(server.forms.get(0), server.forms.get(0).contains("text=今天天气晴"));
        assertTrue(server.forms.get(0), server.forms.get(0).contains("speaker=yige"));
    }
}
