package com.vivo.agent.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.agent.asr.ISpeechSdkInitListener;
import com.vivo.agent.asr.SpeechSdkInit;
import com.vivo.agent.asr.recognizeprocess.IAsrInitListener;
import com.vivo.agent.asr.recognizeprocess.Recognizer;
import com.vivo.agent.asr.utils.SpeechSdkParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.HotwordServer;

/**
 * Job 8, ASR vocabulary sync: the speech SDK is initialised as SmartVoiceService does it
 * (SpeechSdkInit), the web-api recognizer is created, and a hotword list goes through the
 * UpdateSlotHandler as SmartVoiceService.setHotwords hands it over. The upload reaches a stand-in
 * upload server on 127.0.0.1, named by the property jovi_vivo_hotword_host.
 */
@RunWith(RobolectricTestRunner.class)
public class HotwordSyncTest {

    private HotwordServer server;

    @Before
    public void setUp() throws Exception {
        server = new HotwordServer().answer(0).start();
        ShadowSystemProperties.override("jovi_vivo_hotword_host", server.url());
    }

    @After
    public void tearDown() {
        SpeechSdkInit.destorySDK();
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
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
        params.onlyId = "";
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
        args.putBoolean("params_key_new_appid", false);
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

    @Test
    public void hotwordsAreUploadedAndRemembered() throws Exception {
        Recognizer recognizer = initRecognizer();

        new UpdateSlotHandler().addTask(recognizer, new SlotUpdateTask(1,
                new String[]{"小明", "导航回家", "小明", "", "一个超过了十五个字的非常长的热词不会上传的"}, null));

        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("speech_sdk_sp", Context.MODE_PRIVATE);
        waitFor(() -> sp.getBoolean("hot_word_result", false));

        assertEquals(1, server.bodies.size());
        String form = URLDecoder.decode(server.bodies.get(0), "UTF-8");
        assertTrue(form, form.contains("vaid=vaid-1"));
        assertTrue(form, form.contains("model=PD2000"));
        assertTrue(form, form.matches("(?s).*dataInfo=[^&]+&encAesKey=[^&]+.*&flag=[^&]+"));
        // Deduplicated, the empty and the too long word dropped, sorted.
        assertEquals("[\"导航回家\",\"小明\"]", sp.getString("hot_word", null));
        assertTrue(sp.getBoolean("hot_word_result", false));
    }

    @Test
    public void sameListIsNotSentAgainButAFailedOneIs() throws Exception {
        Recognizer recognizer = initRecognizer();
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("speech_sdk_sp", Context.MODE_PRIVATE);

        server.answer(1);
        UpdateSlotHandler handler = new UpdateSlotHandler();
        handler.addTask(recognizer, new SlotUpdateTask(1, new String[]{"打开蓝牙"}, null));
        waitFor(() -> server.bodies.size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, sp.getBoolean("hot_word_result", true));

        // The server refused: the same list is uploaded again.
        server.answer(0);
        handler.addTask(recognizer, new SlotUpdateTask(1, new String[]{"打开蓝牙"}, null));
        waitFor(() -> sp.getBoolean("hot_word_result", false));
        assertEquals(2, server.bodies.size());

        // Accepted now: the same list again sends nothing.
        handler.addTask(recognizer, new SlotUpdateTask(1, new String[]{"打开蓝牙"}, null));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.bodies.size());
        assertNotNull(sp.getString("hot_word", null));
    }
}
