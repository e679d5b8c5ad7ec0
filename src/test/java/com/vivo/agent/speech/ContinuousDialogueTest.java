package com.vivo.agent.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.vivo.agent.base.prefs.AgentPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
