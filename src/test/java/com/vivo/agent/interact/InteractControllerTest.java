package com.vivo.agent.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.interaction.VaVoicePresentServiceTest;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.BaseRecognizeRequest;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.aisdk.net.payload.impl.TextPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Third-party app voice interaction, the app's side: InteractController binds the voice skill
 * service (com.vivo.agent.action.VOICE_SKILL) and starts one interaction at a time; a cancelled one
 * gets no result. The recognition result itself is tested in VaVoicePresentServiceTest.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractControllerTest {
    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    @Test
    public void interactionsAreRefusedUntilRegisteredAndWhileOneRunsAndACancelledOneGetsNoResult() throws Exception {
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        try {
            InteractController controller = VaVoicePresentServiceTest.registeredApp(new CopyOnWriteArrayList<>());
            // Without an app id nothing is bound.
            InteractController noId = InteractController.create(RuntimeEnvironment.getApplication(), "", 1);
            noId.start();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(-1, noId.getState());
            assertFalse(noId.startInteraction(new BaseRecognizeRequest(null, new Bundle())));

            List<String> heard = new ArrayList<>();
            BaseRecognizeRequest first = new BaseRecognizeRequest(new VaVoicePresentServiceTest.Listener(heard), new Bundle());
            assertTrue(controller.startInteraction(first));
            // A second interaction waits for the first to end.
            assertFalse(controller.startInteraction(new BaseRecognizeRequest(null, new Bundle())));
            shadowOf(Looper.getMainLooper()).idle();

            // Cancelling all stops the session the app started: what is heard next is not its result.
            controller.cancelAllInteractions();
            shadowOf(Looper.getMainLooper()).idle();
            SmartVoiceManager.getInstance().getEngine().onTextPayload(new TextPayload("open the door", true, false), true, true);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(heard.isEmpty());
            assertTrue(controller.startInteraction(new BaseRecognizeRequest(null, new Bundle())));
        } finally {
            agent.destroy();
        }
    }

    /** An app that sets no state callback is registered all the same and can start an interaction. */
    @Test
    public void anAppWithoutAStateCallbackIsRegisteredAndCanInteract() throws Exception {
        ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create();
        try {
            InteractController controller = VaVoicePresentServiceTest.registeredApp(null);
            assertEquals(1, controller.getState());
            assertTrue(controller.startInteraction(new BaseRecognizeRequest(null, new Bundle())));
        } finally {
            agent.destroy();
        }
    }
}
