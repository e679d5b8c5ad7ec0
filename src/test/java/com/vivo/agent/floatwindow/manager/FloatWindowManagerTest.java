package com.vivo.agent.floatwindow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.testing.Windows;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12, the floating voice window: the manager puts the mini window over the screen with the
 * user's question in its ask line.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    @Test
    public void theMiniWindowShowsTheAskedQuestion() {
        FloatWindowManager.getInstance().createFloatWindowView(-1, new AskCardData("Call mum"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        MinFloatWindowView window = Windows.added(MinFloatWindowView.class);
        assertTrue(FloatWindowManager.getInstance().isMinFloatViewAttached());
        TextView ask = window.findViewById(R.id.float_ask_text);
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals("Call mum", ask.getText().toString());
    }
}
