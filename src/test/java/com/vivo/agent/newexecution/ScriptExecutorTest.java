package com.vivo.agent.newexecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.actor.sdk.ActorManagerApi;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.executor.actor.ActorAccessibilityService;
import com.vivo.agent.newexecution.executor.ScriptExecutor;
import com.vivo.agent.newexecution.parser.ScriptParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 36, script execution: a script carried in the command payload is parsed by ScriptParser and
 * ScriptExecutor runs its steps one by one on the active window of the actor's accessibility
 * service.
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
            + "\"accessibilityNode\":{\"text\":\"Search\",\"simulateType\":\"CLICK\"}}]}";

    /** The agent side of the run: records what the executor reports. */
    static class Agent implements ActorManagerApi {
        final List<String> events = new ArrayList<>();
        final List<String> asked = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);

        @Override public synchronized void onEvent(String res) { events.add(res); done.countDown(); }
        @Override public void requestAsk(String tts) { asked.add(tts); }
        @Override public void requestDisplay(String event) { }
        @Override public void notifyAgent(int event) { }
        @Override public void reportVivoData(String eventId, Map<String, String> params, int tag) { }
    }

    private ActorAccessibilityService service;
    private AccessibilityNodeInfo input;
    private AccessibilityNodeInfo button;

    @Before
    public void setUp() {
        service = Robolectric.buildService(ActorAccessibilityService.class).create().get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(PKG);
        input = AccessibilityNodeInfo.obtain();
        input.setViewIdResourceName(PKG + ":id/input");
        input.setEditable(true);
        button = AccessibilityNodeInfo.obtain();
        button.setText("Search");
        button.setClickable(true);
        shadowOf(root).addChild(input);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
    }

    private static IntentCommand command(String keyword) {
        Map<String, String> payload = new HashMap<>();
        payload.put("script_data", SCRIPT);
        payload.put("app_version_code", "1");
        if (keyword != null) {
            payload.put("keyword", keyword);
        }
        return new IntentCommand(0, 0, "", "shop.search", payload, PKG, "Shop", false);
    }

    @Test
    public void theScriptTypesTheSlotAndClicksSearch() throws Exception {
        ScriptExecutor executor = new ScriptExecutor(RuntimeEnvironment.getApplication(), new ScriptParser());
        Agent agent = new Agent();

        executor.handleInstruction("", command("shoes"), agent, service);

        assertTrue(agent.done.await(5, TimeUnit.SECONDS));
        assertEquals("[success]", agent.events.toString());
        assertEquals(Integer.valueOf(AccessibilityNodeInfo.ACTION_SET_TEXT), shadowOf(input).getPerformedActions().get(0));
        assertEquals("shoes", shadowOf(input).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(Integer.valueOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(button).getPerformedActions().get(0));
    }

    @Test
    public void aMissingSlotAsksAndTheAnswerResumesTheRun() throws Exception {
        ScriptExecutor executor = new ScriptExecutor(RuntimeEnvironment.getApplication(), new ScriptParser());
        Agent agent = new Agent();

        executor.handleInstruction("", command(null), agent, service);
        assertTrue(agent.done.await(5, TimeUnit.SECONDS));
        assertEquals("[userinteraction]", agent.events.toString());
        assertEquals("[What to search?]", agent.asked.toString());
        assertTrue(shadowOf(input).getPerformedActions().isEmpty());

        agent.done = new CountDownLatch(1);
        executor.handleInstruction("", command("boots"), agent, service);
        assertTrue(agent.done.await(5, TimeUnit.SECONDS));
        assertEquals("[userinteraction, success]", agent.events.toString());
        assertEquals("boots", shadowOf(input).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
    }
}
