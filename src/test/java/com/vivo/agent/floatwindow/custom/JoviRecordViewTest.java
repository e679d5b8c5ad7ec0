package com.vivo.agent.floatwindow.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The floating window's record button (JoviRecordView). */
@RunWith(RobolectricTestRunner.class)
public class JoviRecordViewTest {

    private static String dateFormatAnswer(String format) {
        return "{\"sessionId\":\"s-" + format + "\",\"sceneList\":[{\"action\":\"setting.date_format\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"slot\":{\"date_format\":\"" + format + "\"}}]}";
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long started(SpeechStart speech) {
        return speech.asr.texts.stream().filter(text -> text.contains("\"started\"")).count();
    }

    /** From the app's start: a short tap on the window's record button listens once, and the answer runs. */
    @Test
    public void aShortTapOnTheRecordButtonListensOnceAndAnswers() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            SpeechStart.waitFor(() -> "24".equals(Settings.System.getString(resolver, "time_12_24"))
                    && speech.statuses.contains(31));
            assertEquals("24", Settings.System.getString(resolver, "time_12_24"));

            speech.asr.answer("use the 12 hour clock").nlu(dateFormatAnswer("12"));
            JoviRecordView record = Windows.child(Windows.added(MinFloatWindowView.class), JoviRecordView.class);
            // Once the window's enter animation has run, its card shows the answer processed: a
            // first tap ends that, and listens no more than the second tap does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            tap(record);
            assertEquals("state_idle", RecordStateManager.getInstance().getRecordState());
            assertEquals(1, started(speech));
            tap(record);
            SpeechStart.waitFor(() -> "12".equals(Settings.System.getString(resolver, "time_12_24")));
            assertEquals("12", Settings.System.getString(resolver, "time_12_24"));
            assertEquals(2, started(speech));
            assertFalse(speech.statuses.toString(), speech.statuses.contains(11));
        }
    }
}
