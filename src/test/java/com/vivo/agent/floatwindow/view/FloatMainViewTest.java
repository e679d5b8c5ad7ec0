package com.vivo.agent.floatwindow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NluService;

/** The floating window's main state (FloatMainView): its recommended commands. */
@RunWith(RobolectricTestRunner.class)
public class FloatMainViewTest {

    /**
     * From the app's start: the window a tap on the floating icon opens shows the recommended
     * commands while it listens, and a tap on one asks for it.
     */
    @Test
    public void theMainStateShowsTheRecommendedCommandsAndATapSendsOne() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        try (SpeechStart speech = SpeechStart.start()) {
            speech.agent.get().onStartCommand(new Intent("com.vivo.intent.action_WAKE_UP_BY_JOVI_FLOAT"), 0, 1);
            SpeechStart.waitFor(() -> Windows.find(MinFloatWindowView.class) != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RecyclerView chips = Windows.added(MinFloatWindowView.class).findViewById(R.id.float_main_query_view);
            SpeechStart.waitFor(() -> chips.getChildCount() > 0);
            assertTrue(chips.isShown());
            TextView first = (TextView) chips.getChildAt(0);
            String command = RuntimeEnvironment.getApplication().getString(R.string.default_float_win_query_1);
            assertEquals(command, first.getText().toString());

            first.performClick();
            SpeechStart.waitFor(() -> !nlu.getQueries().isEmpty());
            assertEquals(Collections.singletonList(command), nlu.getQueries());
        }
    }
}
