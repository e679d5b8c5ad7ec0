package com.vivo.agent.executor.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemProperties;
import android.provider.Settings;

import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.floatwindow.custom.FloatContentView;
import com.vivo.agent.floatwindow.view.FloatViewUtils;
import com.vivo.agent.intentparser.DictationCommandBuilder;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 41, AI-key dictation: the "setting.intelligent_dictation" command turns AI-key input on
 * (IntelligentDictationSettingHandler); with it on, an AI-key press enters dictation and the
 * recognised text is written into the dictation view's input line (FloatDictationView).
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentDictationTest {

    private static PayloadDispatcherEvent command(String operation) {
        Map<String, String> slot = new HashMap<>();
        slot.put("operation", operation);
        SceneItem scene = new SceneItem("setting.intelligent_dictation", "0", "1", "{\"text\":\"Done\"}", null, null, slot);
        VerticalsPayload payload = new VerticalsPayload(Collections.singletonList(scene));
        payload.setSessionId("session-41");
        return new PayloadDispatcherEvent(payload);
    }

    @Test
    public void theCommandTurnsAiKeyInputOnAndDictatedTextIsWritten() {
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

        IntentParserManager.getInstance().onPayloadEvent(command("close"));
        assertEquals("close", Settings.System.getString(app.getContentResolver(), "jovi_key_input"));
        assertTrue(!DictationCommandBuilder.getInstance().checkSmartDictationOn(true));
    }
}
