package com.vivo.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party voice command with a query NLU does not understand. A class of its own: the mini window keeps
 * the window manager of the test of its JVM that made it, so in AgentServiceTest it would not open a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyQueryNotUnderstoodTest {

    /**
     * NLU answers with no scene: the window shows the question alone and, left alone, closes. The first query's answer
     * waits for NLU's bind; the second one, asked again, is answered at once.
     */
    @Test
    public void aQueryWithNoSceneShowsAloneAndTheWindowCloses() throws Exception {
        Privacy.agree(null);
        TypedQueries.bindNlu();
        AgentService service = AgentStart.start().get();

        for (int start = 1; start <= 2; start++) {
            service.onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_THIRDPARTY")
                    .putExtra("action", "openVoice").putExtra("query", "hum a tune"), 0, start);
            TypedQueries.waitFor(() -> Windows.find(MinFloatWindowView.class) != null);

            assertEquals("hum a tune", ((TextView) Windows.added(MinFloatWindowView.class)
                    .findViewById(R.id.float_ask_text)).getText().toString());
            TypedQueries.waitFor(() -> Windows.find(MinFloatWindowView.class) == null);
            assertNull(Windows.find(MinFloatWindowView.class));
        }
    }
}
