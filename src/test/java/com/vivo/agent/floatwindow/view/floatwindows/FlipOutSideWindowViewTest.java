package com.vivo.agent.floatwindow.view.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.testing.Windows;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cover-screen window: a wake on the flip's outer display (flip display 1) opens the
 * outside window instead of the mini window, in its result state with the card's title.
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
}
