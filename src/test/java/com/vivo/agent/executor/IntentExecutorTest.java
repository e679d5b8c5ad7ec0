package com.vivo.agent.executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.actor.sdk.IntentWrapper;
import com.vivo.actor.sdk.Response;
import com.vivo.agent.AgentService;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.testing.AgentStart;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Command dispatch: once the agent service has started, its voice engine has created
 * IntentExecutor; a recognised command sent on the bus (PayloadSender) reaches it, and it hands the
 * command to the parser off the main thread; an intent an executor's answer carries is started; a
 * scene whose display is a jump step opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentExecutorTest {

    private Application app;
    private ServiceController<AgentService> agentService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        agentService = AgentStart.start();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        agentService.destroy();
    }

    @Test
    public void aDispatchedVerticalsPayloadRunsItsCommand() throws Exception {
        Map<String, String> slot = new HashMap<>();
        slot.put("date_format", "24");
        SceneItem scene = new SceneItem("setting.date_format", "0", "1", "{\"text\":\"Done\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-23");

        PayloadSender.dispatch(payload);
        String format = null;
        for (int i = 0; i < 600 && !"24".equals(format); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            format = Settings.System.getString(app.getContentResolver(), "time_12_24");
        }
        assertEquals("24", format);
        assertEquals("setting.date_format", EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear().getAction());
    }

    @Test
    public void aSceneWithAJumpDisplayOpensItsPage() throws Exception {
        String display = "[{\"sub_view\":\"jump\",\"nlg\":{\"type\":0,\"text\":\"Opening\"},"
                + "\"display_data\":{\"type\":\"activity\",\"jump_type\":\"component\",\"pkg\":\"com.example.app\","
                + "\"cls\":\"com.example.app.OrdersActivity\",\"flags\":[\"FLAG_ACTIVITY_NEW_TASK\"],"
                + "\"extras\":[{\"key\":\"tab\",\"value\":\"2\",\"type\":\"int\"}]}}]";
        SceneItem scene = new SceneItem("common.open_page", "0", "1", null, display, null, new HashMap<>());
        PayloadSender.dispatch(new VerticalsPayload(Collections.singletonList(scene)));

        Intent started = null;
        for (int i = 0; i < 600 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        for (int i = 0; i < 600 && !"success".equals(EventDispatcher.getInstance().getLastResult()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.example.app.OrdersActivity", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("tab", 0));
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
    }

    @Test
    public void anIntentAnswerStartsTheWrappedIntent() {
        IntentWrapper wrapper = IntentWrapper.buildActivity().setPkgName("com.example.app")
                .setClsName("com.example.app.MainActivity").setAction(Intent.ACTION_VIEW).build();
        Response response = Response.builder("success").setActionType(2).appendPayload("intent", "app.open")
                .putExtra("extra_intent", wrapper).build();

        EventDispatcher.getInstance().dispatchResponse(response);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.app.MainActivity", started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
    }
}
