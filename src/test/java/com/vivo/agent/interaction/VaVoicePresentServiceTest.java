package com.vivo.agent.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.interact.InteractController;
import com.vivo.agent.interact.Option;
import com.vivo.agent.interact.Prompt;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechListener;
import com.vivo.agent.speech.SpeechRecognitionRequest;
import com.vivo.agent.testing.Privacy;
import com.vivo.aisdk.net.payload.impl.TextPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Job 63 (third-party app voice interaction): an app binds the voice skill service and registers, then
 * starts an interaction and gets back what the voice session heard.
 */
@RunWith(RobolectricTestRunner.class)
public class VaVoicePresentServiceTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The app registers with a known app id through the voice skill service the action names. */
    public static InteractController registeredApp(List<Integer> states) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        ContentValues values = new ContentValues();
        values.put("pkg_name", "app-42");
        values.put("env_appid", "token-42");
        app.getContentResolver().insert(DatabaseProvider.tableInteractorAppidUri, values);
        Intent intent = new Intent("com.vivo.agent.action.VOICE_SKILL").setPackage("com.vivo.agent");
        IBinder binder = Robolectric.buildService(VaVoicePresentService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VaVoicePresentService.class), binder);

        InteractController controller = InteractController.create(app, "app-42", 0);
        controller.setStateCallback(states::add);
        controller.start();
        waitFor(() -> controller.getState() == 1);
        return controller;
    }

    @Test
    public void appWithAKnownAppIdGetsRegistered() throws Exception {
        List<Integer> states = new CopyOnWriteArrayList<>();
        InteractController controller = registeredApp(states);

        assertEquals(1, controller.getState());
        assertTrue(states.contains(15));
    }

    @Test
    public void appGetsTheTextHeardInItsInteraction() throws Exception {
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        InteractController controller = registeredApp(new CopyOnWriteArrayList<>());
        try {
            for (String heard : new String[]{"what is the weather", "call mom"}) {
                List<String> results = new CopyOnWriteArrayList<>();
                List<String> heardByListener = new CopyOnWriteArrayList<>();
                SpeechRecognitionRequest request = new SpeechRecognitionRequest(new Prompt("Say a city", "Which city?"),
                        new Option[]{new Option("Beijing", 0), new Option("Shanghai", 1)}, new Bundle(), new Listener(heardByListener)) {
                    @Override
                    public void onRequestResult(boolean finished, Bundle bundle) {
                        results.add(finished + ":" + bundle.getString("text"));
                    }
                };
                assertTrue(controller.startInteraction(request));
                shadowOf(Looper.getMainLooper()).idle();

                // The speech engine's final text of the session the app started.
                SmartVoiceManager.getInstance().getEngine().onTextPayload(new TextPayload(heard, true, false), true, true);
                waitFor(() -> !results.isEmpty());

                assertEquals("[true:" + heard + "]", results.toString());
                assertEquals("[" + heard + "]", heardByListener.toString());
                assertTrue(controller.activeInteractions.isEmpty());
            }
        } finally {
            agent.destroy();
        }
    }

    /** An app's speech listener that keeps the texts it is given. */
    public static class Listener implements SpeechListener {
        private final List<String> heard;

        public Listener(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onResults(Bundle results) {
            heard.add(results.getString("text"));
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }
    }
}
