package com.vivo.agent.floatwindow.view.floatwindows;

import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wake word said twice while the keyboard window is open, after a
 * typed query was answered, listens once and is answered. A class of its own, as WakeAfterKeyboardTest:
 * the keyboard window an earlier test of the JVM added stays in that test's window manager.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeFromKeyboardWindowTest {

    @Test
    public void theWakeWordTwiceFromTheKeyboardWindowAfterATypedQueryIsHeardAndAnswered() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        TypedQueries.bindNlu().answer("use the 12 hour clock", dateFormatAnswer("12"));
        try (SpeechStart speech = SpeechStart.start()) {
            // The user wakes the assistant, says nothing, and taps the mini window's keyboard button.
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
            window.findViewById(R.id.float_keyboard).performClick();
            waitFor(() -> Windows.find(KeyBoardWindowView.class) != null
                    && Windows.find(KeyBoardWindowView.class).isShowing());
            KeyBoardWindowView keyboard = Windows.added(KeyBoardWindowView.class);

            // A typed query is answered; the keyboard window stays open.
            ((EditText) keyboard.findViewById(R.id.edit_content)).setText("use the 12 hour clock");
            keyboard.findViewById(R.id.send_edit_content).performClick();
            waitFor(() -> {
                SystemClock.sleep(50);
                return "12".equals(Settings.System.getString(resolver, "time_12_24"));
            });
            assertEquals("12", Settings.System.getString(resolver, "time_12_24"));
            assertTrue(keyboard.isShowing());

            // The wake word from the keyboard window, then again once that listen records (status
            // 24): the listen runs on, no recognize error (11) comes, and the spoken query is answered.
            SpeechStart.hear(SpeechStart.tone());
            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            int mark = speech.statuses.size();
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 2);
            waitFor(() -> speech.statuses.subList(mark, speech.statuses.size()).contains(24));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 3);
            waitFor(() -> "24".equals(Settings.System.getString(resolver, "time_12_24")));
            // The states since the first wake word tell a lost listen from a lost answer.
            String heard = speech.statuses.subList(mark, speech.statuses.size()).toString();
            assertEquals(heard, "24", Settings.System.getString(resolver, "time_12_24"));
            assertFalse(heard, speech.statuses.subList(mark, speech.statuses.size()).contains(11));
        }
    }

    private static String dateFormatAnswer(String format) {
        return "{\"sessionId\":\"s-" + format + "\",\"sceneList\":[{\"action\":\"setting.date_format\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Done " + format + "\\\"}\","
                + "\"slot\":{\"date_format\":\"" + format + "\"}}]}";
    }
}
