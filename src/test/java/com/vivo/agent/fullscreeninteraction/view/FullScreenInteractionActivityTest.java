package com.vivo.agent.fullscreeninteraction.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.fullscreencard.view.FullScreenCardView;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.offline.ModelManager;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17, the full-screen page: opened with no conversation yet, it shows the hot commands (here
 * the offline ones the model service handed over); opened after one, it shows the question and the
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenInteractionActivityTest {

    @Test
    public void withNoConversationThePageShowsTheOfflineHotCommands() throws Exception {
        Privacy.agree(null);
        Bundle ability = new Bundle();
        ability.putString("command_data",
                "{\"data\":{\"contents\":[{\"content\":\"Open the torch\",\"sceneName\":\"torch\"},"
                        + "{\"content\":\"Set an alarm\",\"sceneName\":\"alarm\"}]}}");
        ModelManager.getInstance(RuntimeEnvironment.getApplication()).updateConfig(ability);

        // The float window asks for the full-screen page.
        FullScreenStateHolder.getInstance().setKeepAlive(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenInteractionActivity.class);
        FullScreenInteractionActivity activity =
                Robolectric.buildActivity(FullScreenInteractionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(R.id.full_screen_hot_command_list);
        // The offline list is read on the IO thread and shown on the main one.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Open the torch", textAt(list, 0));
        assertEquals("Set an alarm", textAt(list, 1));
        activity.finish();

        // A conversation in the mini window, then the float window asks for the page again: it
        // shows the question and the answer.
        Windows.ask("what time is it in Oslo");
        Windows.answer(new AnswerCardData("It is ten in the evening in Oslo"));
        FullScreenStateHolder.getInstance().setKeepAlive(true);
        activity = Robolectric.buildActivity(FullScreenInteractionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        FullScreenCardView cards = Windows.child(activity.getWindow().getDecorView(), FullScreenCardView.class);
        assertNotNull(cards);
        AnswerCardView answer = Windows.child(cards, AnswerCardView.class);
        assertNotNull(answer);
        assertEquals("what time is it in Oslo",
                ((TextView) answer.findViewById(R.id.commandTv)).getText().toString());
        assertEquals("It is ten in the evening in Oslo",
                ((TextView) answer.findViewById(R.id.text_content)).getText().toString());
    }

    private static String textAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_hot_command)).getText().toString();
    }
}
