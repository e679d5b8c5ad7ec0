package com.vivo.agent.executor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.actor.ActorAccessibilityService;
import com.vivo.agent.floatwindow.custom.FloatContentView;
import com.vivo.agent.floatwindow.view.FloatViewUtils;
import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 41, AI-key dictation: the "setting.intelligent_dictation" command turns AI-key input on
 * (IntelligentDictationSettingHandler); with it on, an AI-key press enters dictation, the
 * recognised text is written into the dictation view's input line (FloatDictationView), and each
 * dictated text ("jovi_dictation.dictation_mode_auto") goes through the actor manager service into
 * the focused field of the page in front.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentDictationTest {

    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    private static PayloadDispatcherEvent dictation(String action, String content) {
        SceneItem scene = new SceneItem(action, "0", "0", "{\"text\":\"Written\"}", null,
                null, Collections.singletonMap("content", content));
        return new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene)));
    }

    private static PayloadDispatcherEvent command(String operation) {
        Map<String, String> slot = new HashMap<>();
        slot.put("operation", operation);
        SceneItem scene = new SceneItem("setting.intelligent_dictation", "0", "1", "{\"text\":\"Done\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-41");
        return new PayloadDispatcherEvent(payload);
    }

    @Test
    public void theCommandTurnsAiKeyInputOnAndDictatedTextsReachTheFocusedField() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone has an AI key.
        SystemProperties.set("persist.vivo.support.aikey", "1");

        IntentParserManager.getInstance().onPayloadEvent(command("open"));
        assertEquals("open", Settings.System.getString(app.getContentResolver(), "jovi_key_input"));
        assertTrue(ExecutorStatus.getInstance().isJoviKeyInputEnabled());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        assertTrue(DictationCommandBuilder.getInstance().checkSmartDictationOn(true));
        assertTrue(DictationCommandBuilder.getInstance().isDictationMode());
        FloatContentView content = new FloatContentView(app);
        content.setFloatConfig(FloatViewUtils.buildStyle(app, 1, 0, null));
        content.enterDictationStatus();
        content.updateAskText("meet at five");
        assertEquals("meet at five", content.getFloatDictationView().getInputTextView().getText().toString());

        // A note page in front with its text field focused, read by the agent's accessibility service.
        ActorAccessibilityService service = Robolectric.buildService(ActorAccessibilityService.class).create().get();
        AccessibilityNodeInfo page = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo field = AccessibilityNodeInfo.obtain();
        field.setEditable(true);
        field.setFocused(true);
        shadowOf(field).setOnPerformActionListener((action, args) -> {
            field.setText(args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
            return true;
        });
        shadowOf(page).addChild(AccessibilityNodeInfo.obtain());
        shadowOf(page).addChild(field);
        shadowOf(service).setRootInActiveWindow(page);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");

        IntentParserManager.getInstance().onPayloadEvent(dictation("jovi_dictation.dictation_mode_auto", "call the plumber"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("call the plumber", field.getText().toString());
        IntentParserManager.getInstance().onPayloadEvent(dictation("jovi_dictation.dictation_mode_auto", " tomorrow"));
        assertEquals("call the plumber tomorrow", field.getText().toString());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());
        // A dictation without text types nothing.
        IntentParserManager.getInstance().onPayloadEvent(dictation("jovi_dictation.dictation_mode_auto", null));
        assertEquals("call the plumber tomorrow", field.getText().toString());
        assertEquals("dictation_failure", EventDispatcher.getInstance().getLastResult());
        // The exit words end dictation.
        IntentParserManager.getInstance().onPayloadEvent(dictation("jovi_dictation.exit_dictation", null));
        assertTrue(!DictationCommandBuilder.getInstance().isDictationMode());

        IntentParserManager.getInstance().onPayloadEvent(command("close"));
        assertEquals("close", Settings.System.getString(app.getContentResolver(), "jovi_key_input"));
        assertTrue(!DictationCommandBuilder.getInstance().checkSmartDictationOn(true));
    }
}
