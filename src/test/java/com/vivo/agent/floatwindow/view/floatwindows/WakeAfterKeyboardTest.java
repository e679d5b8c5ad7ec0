package com.vivo.agent.floatwindow.view.floatwindows;

import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.ShadowLockSettings;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.activities.AIKeyUseGuideActivity;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A wake after the keyboard window and the home key (or after keyboard mode's unlock
 * tip on a locked phone) is heard and answered, and a second wake word while it listens does not
 * break that listen. A class of its own: the keyboard
 * window an earlier test of the JVM added stays in that test's window manager, so
 * KeyBoardWindowViewTest's JVM cannot add it again.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeAfterKeyboardTest {

    @Test
    public void theNextWakeAfterTheKeyboardWindowAndTheHomeKeyIsHeardAndAnswered() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            // The user wakes the assistant and says nothing: the listen ends with no speech (7).
            byte[] quietRoom = new byte[3200];
            Arrays.fill(quietRoom, (byte) 1);
            SpeechStart.hear(quietRoom);
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            waitFor(() -> {
                SystemClock.sleep(100);
                return speech.statuses.contains(7);
            });
            MinFloatWindowView window = Windows.added(MinFloatWindowView.class);
            waitFor(() -> window.findViewById(R.id.float_keyboard) != null
                    && window.findViewById(R.id.float_keyboard).isShown());
            View keyboardButton = window.findViewById(R.id.float_keyboard);
            assertTrue(keyboardButton.isShown());

            // The keyboard button opens the keyboard window; the home key closes it.
            keyboardButton.performClick();
            waitFor(() -> Windows.find(KeyBoardWindowView.class) != null
                    && Windows.find(KeyBoardWindowView.class).isShowing());
            KeyBoardWindowView keyboard = Windows.added(KeyBoardWindowView.class);
            assertTrue(keyboard.isShowing());
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            waitFor(() -> !keyboard.isShowing());
            assertFalse(keyboard.isShowing());

            // The next wake word is heard and answered; the wake word said again while it listens
            // leaves that listen as it is (no recognize error).
            wakeTwiceAndAnswer(speech);
        }
    }

    /**
     * With keyboard mode on (its settings row) and a PIN on the lock screen, the power
     * key asks the user to unlock first; the user does not. The next wake by voice listens as a
     * session, and the wake word said again while it listens leaves that listen as it is: no
     * recognize error, and the query is answered.
     */
    @Test
    public void afterTheUnlockTipOfKeyboardModeAndNoUnlockTheNextWakeIsHeardAndAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeechStart speech = SpeechStart.start()) {
            keyboardModeOn(app, speech);

            // The phone is locked with a PIN; the power key's keyboard mode asks to unlock first.
            shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            ShadowLockSettings.setSecure(true);
            String unlock = "text=" + app.getString(R.string.setting_unlock_continue);
            speech.agent.get().onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_POWER"), 0, 2);
            waitFor(() -> speech.tts.forms.stream().anyMatch(form -> form.contains(unlock)));
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.stream().anyMatch(form -> form.contains(unlock)));

            // The user does not unlock. The next wake word is heard and answered; the wake word said
            // again while it listens leaves that listen as it is.
            wakeTwiceAndAnswer(speech);
        }
    }

    /**
     * With keyboard mode on, the power key pressed while the assistant listens opens keyboard mode
     * and ends that listen: what the user goes on saying is not run as a query.
     */
    @Test
    public void thePowerKeyWhileTheAssistantListensInKeyboardModeEndsTheListen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeechStart speech = SpeechStart.start()) {
            keyboardModeOn(app, speech);

            SpeechStart.hear(SpeechStart.tone());
            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 2);
            waitFor(() -> speech.statuses.contains(24));
            speech.agent.get().onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_POWER"), 0, 3);
            // The stand-in answers once it has heard 1 s of the user's words; 3 s go by.
            long end = System.currentTimeMillis() + 3_000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertTrue(Windows.added(KeyBoardWindowView.class).isShowing());
            assertNotEquals("24", Settings.System.getString(app.getContentResolver(), "time_12_24"));
        }
    }

    /**
     * Keyboard mode on from the settings page (its dialog turns the power key's wake-up on); the
     * power key's first press shows its guide, which the user closes.
     */
    private static void keyboardModeOn(Application app, SpeechStart speech) {
        EngineSettingsMainActivity home = Robolectric.buildActivity(EngineSettingsMainActivity.class).setup().get();
        home.onPreferenceChange(home.findPreference("keyboard_mode"), true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        speech.agent.get().onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_POWER"), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(AIKeyUseGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.ai_key_guide_known).performClick();
    }

    /** The wake word, then again once the listen records (status 24): that listen runs on and is answered. */
    private static void wakeTwiceAndAnswer(SpeechStart speech) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SpeechStart.hear(SpeechStart.tone());
        speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
        int mark = speech.statuses.size();
        speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 3);
        waitFor(() -> speech.statuses.subList(mark, speech.statuses.size()).contains(24));
        speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 4);
        waitFor(() -> "24".equals(Settings.System.getString(resolver, "time_12_24")));
        assertEquals("24", Settings.System.getString(resolver, "time_12_24"));
        assertFalse(speech.statuses.subList(mark, speech.statuses.size()).contains(11));
    }

    private static String dateFormatAnswer(String format) {
        return "{\"sessionId\":\"s-" + format + "\",\"sceneList\":[{\"action\":\"setting.date_format\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Done " + format + "\\\"}\","
                + "\"slot\":{\"date_format\":\"" + format + "\"}}]}";
    }
}
