package com.vivo.agent.fullscreeninteraction.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.fullscreencard.view.FullScreenCardView;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ApiServer;

/**
 * The full-screen page: opened with no conversation yet, it shows the hot commands the
 * server gives (/plaza/hot); a question and its answer handed on while it is open take their
 * place; opened after a conversation, it shows that question and answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenInteractionActivityTest {

    @Test
    public void thePageShowsTheHotCommandsThenTheQuestionAndAnswer() throws Exception {
        ApiServer server = new ApiServer().answer("/plaza/hot", "{\"code\":0,\"data\":{\"sort\":0,\"contents\":["
                + "{\"content\":\"Open the torch\",\"sceneName\":\"torch\"},"
                + "{\"content\":\"Set an alarm\",\"sceneName\":\"alarm\"}]}}").start();
        ShadowSystemProperties.override("persist.vivo.agent.baseurl", server.base());
        Privacy.agree(null);

        // The float window asks for the full-screen page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenInteractionActivity.class);
        ActivityController<FullScreenInteractionActivity> page =
                Robolectric.buildActivity(FullScreenInteractionActivity.class, intent).setup();
        FullScreenInteractionActivity activity = page.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(R.id.full_screen_hot_command_list);
        // The server's list is fetched on the IO thread and shown on the main one.
        for (int i = 0; i < 1500 && list.getAdapter().getItemCount() == 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        server.stop();

        assertTrue(server.requests.toString(), server.requests.get(0).startsWith("/plaza/hot?"));
        // Two commands from the server, then the page's own ones up to five.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Open the torch", textAt(list, 0));
        assertEquals("Set an alarm", textAt(list, 1));

        // The user asks on the open page: the agent service hands the question and its answer on
        // to it, and the page shows them in place of its hot commands; the next pair replaces them.
        AgentStart.start();
        handOn("what time is it in Oslo", "It is ten in the evening in Oslo");
        assertShows(activity, "what time is it in Oslo", "It is ten in the evening in Oslo");
        handOn("and in Lima", "It is three in the afternoon in Lima");
        assertShows(activity, "and in Lima", "It is three in the afternoon in Lima");

        // The keyboard button opens the page's edit view.
        activity.findViewById(R.id.float_keyboard).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_view_layout).getVisibility());
        page.pause().stop().destroy();

        // The page closed, a conversation goes on; then the float window asks for the page again:
        // it shows that question and answer.
        handOn("what time is it in Paris", "It is eleven in the evening in Paris");
        activity = Robolectric.buildActivity(FullScreenInteractionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertShows(activity, "what time is it in Paris", "It is eleven in the evening in Paris");
    }

    /** The question and its answer as the agent service gets them (EventDispatcher.requestCardView). */
    private static void handOn(String question, String answer) {
        EventDispatcher.getInstance().requestCardView(new AskCardData(question));
        EventDispatcher.getInstance().requestCardView(new AnswerCardData(answer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void assertShows(FullScreenInteractionActivity activity, String question, String answer) {
        FullScreenCardView cards = Windows.child(activity.findViewById(R.id.show_content_layout), FullScreenCardView.class);
        assertNotNull(cards);
        assertEquals(1, cards.getChildCount());
        AnswerCardView card = Windows.child(cards, AnswerCardView.class);
        assertEquals(question, ((TextView) card.findViewById(R.id.commandTv)).getText().toString());
        assertEquals(answer, ((TextView) card.findViewById(R.id.text_content)).getText().toString());
    }

    private static String textAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_hot_command)).getText().toString();
    }
}
