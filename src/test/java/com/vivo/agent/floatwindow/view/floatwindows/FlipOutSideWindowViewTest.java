package com.vivo.agent.floatwindow.view.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.custom.JoviRecordView;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cover-screen window: a wake on the flip's outer display (flip display 1) opens the
 * outside window instead of the mini window, in its result state with the card's title; a
 * recognition in which nothing is said closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipOutSideWindowViewTest {

    @Test
    public void aWakeOnTheOuterDisplayShowsTheCardInTheCoverWindow() {
        AnswerCardData card = new AnswerCardData("It is sunny");
        card.setTitleText("Weather");
        Bundle wake = new Bundle();
        wake.putInt("flip_display_id", 1);
        FloatWindowManager.getInstance().createFloatWindowView(-1, card, wake);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        FlipOutSideWindowView window = Windows.added(FlipOutSideWindowView.class);
        assertNull(Windows.find(MinFloatWindowView.class));
        TextView title = window.findViewById(R.id.flip_card_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Weather", title.getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.flip_record_input_view).getVisibility());
    }

    /**
     * From the app's start, continuous dialogue off: a tap on the record button of the cover window
     * a wake opened listens, and when the user says nothing (the recognizer's no-speech error) the
     * window closes at once, not when its 6 s hide timer ends.
     */
    @Test
    public void sayingNothingAfterATapOnTheCoverWindowClosesItAtOnce() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            byte[] quietRoom = new byte[3200];
            Arrays.fill(quietRoom, (byte) 1);
            SpeechStart.hear(quietRoom);
            // The cover window an earlier case left open is closed first, so this one opens anew.
            FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_FLIP_OUTSIDE, null);
            Bundle wake = new Bundle();
            wake.putInt("flip_display_id", 1);
            FloatWindowManager.getInstance().showFloatWindowWithExtras(-1, 2, true, wake);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            JoviRecordView record = Windows.child(Windows.added(FlipOutSideWindowView.class), JoviRecordView.class);

            long down = SystemClock.uptimeMillis();
            record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            record.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 10, 10, 0));
            SpeechStart.waitFor(() -> {
                SystemClock.sleep(100);
                return speech.statuses.contains(7);
            });
            // The error reaches the window through the main thread: half a second, well within 6 s.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(speech.statuses.toString(), speech.statuses.contains(7));
            assertNull("the cover window is still open after nothing was said",
                    Windows.find(FlipOutSideWindowView.class));
        }
    }
}
