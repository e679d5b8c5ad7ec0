package com.vivo.agent.floatwindow.view.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.testing.Windows;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Job 16, car mode: with drive mode on (on a device that supports it), a voice wake opens the car
 * mode window instead of the mini window, and it shows the recognised question.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModeWindowViewTest {

    @Test
    public void inDriveModeTheQuestionShowsInTheCarWindow() {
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
    }
}
