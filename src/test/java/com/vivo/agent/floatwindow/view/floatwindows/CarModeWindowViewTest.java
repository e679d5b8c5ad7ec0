package com.vivo.agent.floatwindow.view.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Car mode: with drive mode on (on a device that supports it), a voice wake opens the car
 * mode window instead of the mini window; it shows the recognised question and the answer card.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModeWindowViewTest {

    @Test
    public void inDriveModeTheQuestionAndTheAnswerShowInTheCarWindow() {
        Robolectric.buildService(AgentService.class).create();
        ShadowSystemProperties.override("persist.vivo.jovicarmode.support", "1");
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "drive_mode_enabled", 1);
        AskCardData ask = new AskCardData("Navigate home");
        ask.setLast(true);
        FloatWindowManager.getInstance().createFloatWindowView(-1, ask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        CarModeWindowView window = Windows.added(CarModeWindowView.class);
        assertNull(Windows.find(MinFloatWindowView.class));
        TextView asr = window.findViewById(com.vivo.base.agent.R.id.record_input);
        assertEquals("Navigate home", asr.getText().toString());

        // The agent service's answer shows in the car window as a card.
        Windows.answer(new AnswerCardData("Route home: 25 minutes"));
        AnswerCardView answer = Windows.child(window, AnswerCardView.class);
        assertNotNull(answer);
        assertEquals("Route home: 25 minutes",
                ((TextView) answer.findViewById(R.id.text_content)).getText().toString());
    }
}
