package com.vivo.agent.executor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.executor.actor.ActorAccessibilityService;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.FloatDictationView;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.util.AppSettings;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.time.Duration;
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
 * AI-key dictation: the "setting.intelligent_dictation" command turns AI-key input on
 * (IntelligentDictationSettingHandler). From the app's start, a spoken query answered with a
 * dictation scene ("jovi_dictation.dictation_mode_auto") turns the window to its dictation state
 * (FloatDictationView) and its text goes through the actor manager service into the focused field
 * of the page in front; dictation listens on, each piece said next is typed too and shown in the
 * dictation view, until the exit words leave the dictation view and show the exit answer.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentDictationTest {

    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    private static PayloadDispatcherEvent command(String operation) {
        Map<String, String> slot = new HashMap<>();
        slot.put("operation", operation);
        SceneItem scene = new SceneItem("setting.intelligent_dictation", "0", "1", "{\"text\":\"Done\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-41");
        return new PayloadDispatcherEvent(payload);
    }

    private static FloatDictationView dictationView() {
        MinFloatWindowView window = Windows.find(MinFloatWindowView.class);
        return window == null ? null : Windows.child(window, FloatDictationView.class);
    }

    /** Whether a shown text view under root reads this text. */
    private static boolean shows(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theCommandTurnsAiKeyInputOnAndDictatedTextsReachTheFocusedField() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone has an AI key, and the power key's wakeup switch on.
        SystemProperties.set("persist.vivo.support.aikey", "1");
        Settings.System.putInt(app.getContentResolver(), "vivo_jovi_power_wakeup_switch", 1);

        IntentParserManager.getInstance().onPayloadEvent(command("open"));
        assertEquals("open", Settings.System.getString(app.getContentResolver(), "jovi_key_input"));
        assertTrue(ExecutorStatus.getInstance().isJoviKeyInputEnabled());
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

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

        // The user asks to write: the window enters dictation, shows the text in its dictation
        // view and the text is typed into the field.
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(32_000).answer("write call the plumber").nlu("{\"sessionId\":\"s-41\",\"sceneList\":"
                    + "[{\"action\":\"jovi_dictation.dictation_mode_auto\",\"executable\":\"0\",\"screenLock\":\"1\","
                    + "\"nlg\":\"{\\\"text\\\":\\\"Written\\\"}\",\"slot\":{\"content\":\"call the plumber\"}}]}");
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            // The window's enter animation runs while the user speaks.
            SpeechStart.waitFor(() -> Windows.find(MinFloatWindowView.class) != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            SpeechStart.waitFor(() -> field.getText() != null && dictationView() != null);
            // The user goes on speaking, without a key press.
            speech.asr.answer("at five");
            FloatDictationView dictationView = dictationView();
            assertNotNull(dictationView);
            assertEquals(View.VISIBLE, dictationView.getVisibility());
            assertTrue(FloatWindowManager.getInstance().isDictationState());
            assertEquals("call the plumber", String.valueOf(field.getText()));
            assertEquals("call the plumber", String.valueOf(dictationView.getInputTextView().getText()));
            // Dictation listens on: each piece said next is typed too, and the view shows what was heard.
            SpeechStart.waitFor(() -> String.valueOf(field.getText()).endsWith("at five"));
            speech.asr.answer(" sharp");
            assertEquals("call the plumberat five", String.valueOf(field.getText()));
            assertEquals("at five", String.valueOf(dictationView().getInputTextView().getText()));
            SpeechStart.waitFor(() -> String.valueOf(field.getText()).endsWith(" sharp"));
            // The user then says nothing and listening ends. With the power key's wakeup switch
            // off the AI key starts nothing; with it on again the AI key starts listening.
            long ends = speech.statuses.stream().filter(s -> s == 4).count();
            speech.asr.answer("");
            SpeechStart.waitFor(() -> speech.statuses.stream().filter(s -> s == 4).count() > ends);
            speech.asr.answer(" today");
            Settings.System.putInt(app.getContentResolver(), "vivo_jovi_power_wakeup_switch", 0);
            SpeechStart.waitFor(() -> AppSettings.getInstance().getPowerWakeupSwitch() == 0);
            int starts = speech.asr.texts.size();
            speech.agent.get().onStartCommand(new Intent("vivo.intent.action.JOVI_KEY_LONG_PRESS"), 0, 2);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(starts, speech.asr.texts.size());
            Settings.System.putInt(app.getContentResolver(), "vivo_jovi_power_wakeup_switch", 1);
            SpeechStart.waitFor(() -> AppSettings.getInstance().getPowerWakeupSwitch() == 1);
            speech.agent.get().onStartCommand(new Intent("vivo.intent.action.JOVI_KEY_LONG_PRESS"), 0, 3);
            SpeechStart.waitFor(() -> String.valueOf(field.getText()).endsWith(" today"));
            speech.asr.answer("Stop dictation");
            assertEquals("call the plumberat five sharp today", String.valueOf(field.getText()));
            assertEquals(" today", String.valueOf(dictationView().getInputTextView().getText()));

            // The exit words end dictation: the window leaves the dictation view and shows the answer.
            SpeechStart.waitFor(() -> !FloatWindowManager.getInstance().isDictationState()
                    && shows(Windows.find(MinFloatWindowView.class), "Dictation mode exited"));
            assertTrue(!DictationCommandBuilder.getInstance().isDictationMode());
            assertTrue(!FloatWindowManager.getInstance().isDictationState());
            assertTrue(shows(Windows.find(MinFloatWindowView.class), "Dictation mode exited"));
            // The question above the answer is the exit words.
            assertTrue(shows(Windows.find(MinFloatWindowView.class), "Stop dictation"));
            assertEquals("call the plumberat five sharp today", String.valueOf(field.getText()));
        }

        IntentParserManager.getInstance().onPayloadEvent(command("close"));
        assertEquals("close", Settings.System.getString(app.getContentResolver(), "jovi_key_input"));
        assertTrue(!DictationCommandBuilder.getInstance().checkSmartDictationOn(true));
    }
}
