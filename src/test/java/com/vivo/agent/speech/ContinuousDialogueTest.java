package com.vivo.agent.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Continuous dialogue (no duplex): with the setting on, the assistant listens again after
 * each spoken answer; a phone call taken ends the scene, and it stays ended until the user starts
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousDialogueTest {

    /**
     * From the app's start, with the "Continuous dialogue" row on: a call going off-hook while the
     * assistant listens (as PhoneAnswerActor tells it) ends the dialogue once, and it stays ended
     * until the user starts again.
     */
    @Test
    public void aCallTakenEndsContinuousListeningOnceUntilTheUserStartsAgain() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            home.onPreferenceChange(home.findPreference("continuous_dialogue"), true);
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> speech.statuses.contains(24));
            SpeechManager manager = SpeechManager.getInstance();
            assertTrue(manager.isContinuousDialogueEnabled());

            manager.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
            SpeechStart.waitFor(() -> speech.statuses.contains(12));
            assertFalse(manager.isContinuousDialogueEnabled());
            assertEquals(speech.statuses.toString(), 1, speech.statuses.stream().filter(s -> s == 12).count());
            assertFalse(SmartVoiceManager.getInstance().isRecording());

            manager.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
            assertFalse(manager.isContinuousDialogueEnabled());
            manager.onStartByUser();
            assertTrue(manager.isContinuousDialogueEnabled());
        }
    }

    /**
     * From the app's start, with the "Continuous dialogue" row on and no duplex: once the answer
     * has been spoken, the assistant listens again and the second question is answered.
     */
    @Test
    public void withContinuousDialogueOnTheAssistantListensAgainAfterTheSpokenAnswer() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            home.onPreferenceChange(home.findPreference("continuous_dialogue"), true);
            speech.asr.answerAfter(32_000).answer("where do batteries go").nlu(rubbish("Batteries are hazardous waste"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> speech.statuses.contains(18));
            speech.asr.answer("where does paper go").nlu(rubbish("Paper is recyclable"));
            SpeechStart.waitFor(() -> speech.tts.forms.size() == 2);
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.get(1).startsWith("text=Paper is recyclable&"));
        }
    }

    private static String rubbish(String answer) {
        return "{\"sessionId\":\"s-r\",\"sceneList\":[{\"action\":\"rubbish_classification.query\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"" + answer + "\\\"}\",\"slot\":{\"title\":\"" + answer + "\"}}]}";
    }
}
