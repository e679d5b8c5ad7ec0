package com.vivo.agent.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vivo.agent.R;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.testing.ShadowAudioParameters;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10, continuous dialogue: with the setting on, the assistant keeps listening after a user
 * start; a phone call taken ends the scene, and it stays ended until the user starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousDialogueTest {

    @Test
    public void aCallTakenEndsContinuousListeningUntilTheUserStartsAgain() {
        SpeechManager speech = SpeechManager.getInstance();
        speech.setContinuousDialogue(true);
        speech.setNetworkEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, AgentPreferences.getDefaultValue("jovi_continuous_dialogue", false));

        speech.onStartByUser();
        assertTrue(speech.isContinuousDialogueEnabled());

        speech.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(speech.isContinuousDialogueEnabled());

        speech.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertFalse(speech.isContinuousDialogueEnabled());
        speech.onStartByUser();
        assertTrue(speech.isContinuousDialogueEnabled());
    }

    /**
     * From the app's start: on a device that supports duplex, with the "Duplex dialogue" row on, a
     * wake's session listens in duplex (key_ext_record_type 3: the duplex recorder, vsfpa_open=1,
     * records what the ASR stand-in hears) and listens again once the answer has been carried out.
     */
    @Test
    public void withDuplexOnAWakeListensInDuplexAndAgainAfterTheAnswer() throws Exception {
        SystemProperties.set("persist.vivo.jovi.support.duplex", "1");
        try (SpeechStart speech = SpeechStart.start()) {
            EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
            Preference row = home.findPreference("continuous_dialogue");
            assertEquals(home.getString(R.string.duplex_dialogue), row.getTitle().toString());
            home.onPreferenceChange(row, true);

            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu("{\"sessionId\":\"s-24\",\"sceneList\":"
                    + "[{\"action\":\"setting.date_format\",\"executable\":\"0\",\"screenLock\":\"1\","
                    + "\"slot\":{\"date_format\":\"24\"}}]}");
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> "24".equals(Settings.System.getString(
                    RuntimeEnvironment.getApplication().getContentResolver(), "time_12_24")));
            assertEquals("24", Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), "time_12_24"));
            assertTrue(ShadowAudioParameters.set.toString(), ShadowAudioParameters.set.contains("vsfpa_open=1"));
            assertTrue(speech.asr.audioBytes.get() >= 32_000);
            // After the answer a second session starts at the stand-in and records again (status 24).
            SpeechStart.waitFor(() -> speech.asr.texts.size() >= 2
                    && speech.statuses.lastIndexOf(24) > speech.statuses.indexOf(6));
            assertTrue(speech.asr.texts.toString(), speech.asr.texts.size() >= 2);
            assertTrue(speech.statuses.toString(), speech.statuses.lastIndexOf(24) > speech.statuses.indexOf(6));
        }
    }
}
