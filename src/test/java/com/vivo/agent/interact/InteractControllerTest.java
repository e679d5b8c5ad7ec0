package com.vivo.agent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.agent.speech.BaseRecognizeRequest;
import com.vivo.agent.speech.SpeechListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 63, third-party app voice interaction: an app binds the voice skill service
 * (com.vivo.agent.action.VOICE_SKILL) through InteractController, registers with its app id and
 * gets a recognition result for the interaction it starts. The service is a stand-in made here
 * (the tree has none).
 */
@RunWith(RobolectricTestRunner.class)
public class InteractControllerTest {

    /** Stand-in of the voice skill service: registers every app, and remembers the interaction. */
    static class VoiceSkillService extends VaVoiceInteractor.VaVoiceInteractorStub {
        String registeredPackage;
        Bundle registerExtras;
        InteractionCallback interactionCallback;
        final InteractionSession session = new InteractionSession.Stub() {
            @Override
            public void cancel() {
                cancelled++;
            }
        };
        int cancelled;

        @Override
        public void register(String packageName, CommandCallback callback, Bundle extras) throws RemoteException {
            registeredPackage = packageName;
            registerExtras = extras;
            callback.onStateChanged(1);
        }

        @Override
        public void unregister(String packageName) {
            registeredPackage = null;
        }

        @Override
        public InteractionSession startInteractionWithListener(String packageName, InteractionCallback callback,
                InteractionListener listener, Bundle extras) {
            interactionCallback = callback;
            return session;
        }

        @Override
        public InteractionSession startInteractionWithListenerAndOptions(String packageName,
                InteractionCallback callback, InteractionListener listener, Prompt prompt, Option[] options,
                Bundle extras) {
            interactionCallback = callback;
            return session;
        }
    }

    /** A recognition request that keeps what the service answered. */
    static class RecordingRequest extends BaseRecognizeRequest {
        Bundle result;
        boolean finished;

        RecordingRequest() {
            super(new SpeechListener() {
                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onResults(Bundle results) {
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
            }, new Bundle());
        }

        @Override
        public void onRequestResult(boolean finished, Bundle bundle) {
            this.finished = finished;
            this.result = bundle;
        }
    }

    private Application app;
    private VoiceSkillService service;
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = new VoiceSkillService();
        Intent intent = new Intent("com.vivo.agent.action.VOICE_SKILL");
        intent.setPackage("com.vivo.agent");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.vivo.agent", "VoiceSkillService"), service);
    }

    private InteractController startedController(String appId) {
        InteractController controller = InteractController.create(app, appId, 1);
        controller.setStateCallback(states::add);
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void appRegistersAndGetsRecognitionResult() throws Exception {
        InteractController controller = startedController("test_app_id");

        assertEquals(app.getPackageName(), service.registeredPackage);
        assertEquals("test_app_id", service.registerExtras.getString("extra_key_appid"));
        assertEquals(1, service.registerExtras.getInt("extra_key_privacy"));
        assertEquals(1, controller.getState());
        assertTrue(states.contains(1));

        RecordingRequest request = new RecordingRequest();
        assertTrue(controller.startInteraction(request, "weather"));
        assertNotNull(service.interactionCallback);

        Bundle result = new Bundle();
        result.putString("text", "what is the weather");
        service.interactionCallback.onRecognizeResult(service.session, true, result);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(request.finished);
        assertEquals("what is the weather", request.result.getString("text"));
        // A final result ends the interaction, so the next one may start.
        assertNull(request.session);
        assertTrue(controller.activeInteractions.isEmpty());
    }

    @Test
    public void interactionsAreRefusedUntilRegisteredAndWhileOneRuns() throws Exception {
        // Without an app id nothing is bound.
        InteractController noId = startedController("");
        assertEquals(-1, noId.getState());
        assertFalse(noId.startInteraction(new RecordingRequest()));

        InteractController controller = startedController("test_app_id");
        assertTrue(controller.startInteraction(new RecordingRequest()));
        // A second interaction waits for the first to end.
        assertFalse(controller.startInteraction(new RecordingRequest()));

        // Cancelling all sends the cancel to the running session.
        controller.cancelAllInteractions();
        assertEquals(1, service.cancelled);
        assertTrue(controller.startInteraction(new RecordingRequest()));
    }
}
