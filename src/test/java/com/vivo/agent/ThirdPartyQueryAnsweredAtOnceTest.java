package com.vivo.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NluService;

/**
 * Third-party voice command with a query NLU understands and answers at once. A class of its own: the mini
 * window keeps the window manager of the test of its JVM that made it, so it would not open a second time elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyQueryAnsweredAtOnceTest {

    /**
     * The setting changes, the window shows the question and the answer and, left alone, closes. The first query's
     * answer waits for NLU's bind; the second one's, NLU bound, comes at once.
     */
    @Test
    public void aQueryAnsweredAtOnceShowsItsAnswerAndTheWindowCloses() throws Exception {
        Privacy.agree(null);
        NluService nlu = TypedQueries.bindNlu().answerAfter(0);
        AgentService service = AgentStart.start().get();

        String[] formats = {"12", "24"};
        for (int start = 1; start <= 2; start++) {
            String format = formats[start - 1];
            String query = "use the " + format + " hour clock";
            nlu.answer(query, "{\"sceneList\":[{\"action\":\"setting.date_format\",\"executable\":\"0\","
                    + "\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Done " + format + "\\\"}\","
                    + "\"slot\":{\"date_format\":\"" + format + "\"}}]}");
            service.onStartCommand(new Intent("com.vivo.intent.action.WAKEUP_AGENT_BY_THIRDPARTY")
                    .putExtra("action", "openVoice").putExtra("query", query), 0, start);

            assertEquals("Done " + format, ((TextView) TypedQueries.shown(AnswerCardView.class)
                    .findViewById(R.id.text_content)).getText().toString());
            assertEquals(query, ((TextView) Windows.added(MinFloatWindowView.class)
                    .findViewById(R.id.float_ask_text)).getText().toString());
            assertEquals(format, Settings.System.getString(service.getContentResolver(), "time_12_24"));
            TypedQueries.waitFor(() -> Windows.find(MinFloatWindowView.class) == null);
            assertNull(Windows.find(MinFloatWindowView.class));
        }
    }
}
