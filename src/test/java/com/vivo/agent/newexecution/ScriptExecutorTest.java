package com.vivo.agent.newexecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.CommandManagerService;
import com.vivo.agent.executor.actor.ActorAccessibilityService;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.testing.AppPages;
import com.vivo.agent.testing.CardRequests;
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

/**
 * Script execution: a command whose scene carries its script goes to the actor manager
 * service, where ScriptParser reads it and ScriptExecutor runs its steps one by one on the active
 * window of the agent's accessibility service; a missing slot is asked for, and the answer (the
 * command again, with the slot) resumes the run; the last step's line is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExecutorTest {
    private static final String PKG = "com.example.shop";
    private static final String SCRIPT = "{\"id\":\"" + PKG + "search\",\"intent\":\"shop.search\",\"appPkg\":\"" + PKG + "\","
            + "\"clientV\":148711,\"appV\":1,\"updateTime\":-1,\"actionList\":["
            + "{\"actionName\":\"type\",\"actionType\":\"SIMULATE\",\"appPkg\":\"" + PKG + "\",\"waitTime\":0,"
            + "\"conditionList\":[{\"checkSlot\":\"keyword\",\"interaction\":{\"tts\":\"What to search?\",\"type\":\"RECOGNIZE_AFTER_TTS\"}}],"
            + "\"accessibilityNode\":{\"viewId\":\"" + PKG + ":id/input\",\"simulateType\":\"INPUT\",\"inputSlot\":\"keyword\"}},"
            + "{\"actionName\":\"search\",\"actionType\":\"SIMULATE\",\"appPkg\":\"" + PKG + "\",\"waitTime\":0,"
            + "\"accessibilityNode\":{\"text\":\"Search\",\"simulateType\":\"CLICK\"},"
            + "\"actionInteraction\":{\"tts\":\"Here are the results\",\"type\":\"TTS\"}}]}";

    private AccessibilityNodeInfo input;
    private AccessibilityNodeInfo button;

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        // The shop's search page, and the agent's accessibility service, which the system has connected.
        AccessibilityNodeInfo[] page = AppPages.inputAndButton(PKG, "Search");
        input = page[0];
        button = page[1];
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        EventDispatcher.getInstance().unregisterListener();
    }

    private static PayloadDispatcherEvent command(String keyword) {
        Map<String, String> slot = new HashMap<>();
        slot.put("script_data", SCRIPT);
        slot.put("app_version_code", "1");
        if (keyword != null) {
            slot.put("keyword", keyword);
        }
        SceneItem scene = new SceneItem("shop.search", "0", "1", "{\"text\":\"Searching\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-36");
        return new PayloadDispatcherEvent(payload);
    }

    /** Runs the main thread (the service binding) until the command has the result. */
    private static void awaitResult(String result) {
        long end = System.currentTimeMillis() + 30_000;
        while (!result.equals(EventDispatcher.getInstance().getLastResult()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertEquals(result, EventDispatcher.getInstance().getLastResult());
    }

    @Test
    public void aMissingSlotIsAskedForAndTheAnswerTypesItAndClicksSearch() throws Exception {
        // The actor manager service drives the accessibility service of its own process.
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        assertEquals(pm.getServiceInfo(new ComponentName(app, CommandManagerService.class), 0).processName,
                pm.getServiceInfo(new ComponentName(app, ActorAccessibilityService.class), 0).processName);
        CardRequests cards = CardRequests.register();

        IntentParserManager.getInstance().onPayloadEvent(command(null));
        awaitResult("userinteraction");
        assertEquals("What to search?", ((AskCardData) cards.last()).getTextContent());
        assertTrue(shadowOf(input).getPerformedActions().isEmpty());

        IntentParserManager.getInstance().onPayloadEvent(command("boots"));
        awaitResult("success");
        assertEquals(Integer.valueOf(AccessibilityNodeInfo.ACTION_SET_TEXT), shadowOf(input).getPerformedActions().get(0));
        assertEquals("boots", shadowOf(input).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(Integer.valueOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(button).getPerformedActions().get(0));
        // The last step's line is shown as text.
        assertEquals("Here are the results", ((AnswerCardData) cards.last()).getTextContent().toString());
    }
}
