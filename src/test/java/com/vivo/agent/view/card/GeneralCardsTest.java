package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.IntentChooseCardData;
import com.vivo.agent.model.carddata.TipsCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The general conversation cards, built by CardViewFactory from their card data. */
@RunWith(RobolectricTestRunner.class)
public class GeneralCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<FullScreenInteractionEvent> posted = new ArrayList<>();

    private final List<PayloadCreateEvent> sent = new ArrayList<>();

    @Subscribe
    public void onEvent(FullScreenInteractionEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onPayload(PayloadCreateEvent event) {
        sent.add(event);
    }

    @After
    public void tearDown() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        FullScreenStateHolder.getInstance().setKeepAlive(false);
    }

    private View build(BaseCardData data, int style) {
        CardView card = CardViewFactory.createCardView(context, data.getCardType(), style);
        assertNotNull(card);
        card.bindData(data);
        return (View) card;
    }

    @Test
    public void answerCardShowsTheAnswerAndKeepsTheLikeTap() {
        AnswerCardData data = new AnswerCardData("It is sunny today");
        data.setChatFlag(true);
        View card = build(data, 1);

        // In chat mode the answer moves to the chat layout, next to the like buttons.
        View chatView = (View) card.findViewById(R.id.iv_tts_like).getParent().getParent();
        TextView text = chatView.findViewById(R.id.text_content);
        assertEquals("It is sunny today", text.getText().toString());

        card.findViewById(R.id.iv_tts_like).performClick();
        assertEquals(1, data.getLikeState());
        card.findViewById(R.id.iv_tts_unlike).performClick();
        assertEquals(2, data.getLikeState());
        // A second tap on the chosen button clears the choice.
        card.findViewById(R.id.iv_tts_unlike).performClick();
        assertEquals(-1, data.getLikeState());
    }

    @Test
    public void askCardTapInFullScreenPostsTheQueryForEditing() {
        EventBus.getDefault().register(this);
        FullScreenStateHolder.getInstance().setKeepAlive(true);
        View card = build(new AskCardData("play some jazz"), 1);

        TextView text = card.findViewById(R.id.text_content);
        assertEquals("play some jazz", text.getText().toString());
        ((View) text.getParent()).performClick();

        assertEquals(1, posted.size());
        assertEquals(3, posted.get(0).getAction());
        assertEquals("play some jazz", posted.get(0).getAskContent());
    }

    @Test
    public void askCardTapDoesNothingWhenTheFullScreenIsNotKept() {
        EventBus.getDefault().register(this);
        View card = build(new AskCardData("play some jazz"), 1);
        ((View) card.findViewById(R.id.text_content).getParent()).performClick();
        assertTrue(posted.isEmpty());
    }

    @Test
    public void answerCardFallsBackToTheNoNetworkTipForOtherData() {
        CardView answer = CardViewFactory.createCardView(context, AnswerCardData.CARD_TYPE, 0);
        answer.bindData(new TipsCardData("not an answer"));
        TextView text = ((View) answer).findViewById(R.id.text_content);
        assertEquals(context.getString(R.string.not_network_problem_tips), text.getText().toString());
    }

    @Test
    public void intentChooseTapSendsTheChosenRowAsSelectList() {
        EventBus.getDefault().register(this);
        List<IntentChooseCardData.IntentChooseItemData> apps = new ArrayList<>();
        apps.add(new IntentChooseCardData.IntentChooseItemData("com.example.music", "Music", false));
        apps.add(new IntentChooseCardData.IntentChooseItemData("com.example.radio", "Radio", false));
        IntentChooseCardData data = new IntentChooseCardData("Which app?", 0, apps);
        Map<String, String> slot = new HashMap<>();
        slot.put("intent", "music.play");
        data.setSlot(slot);
        View card = build(data, 0);

        ListView list = card.findViewById(R.id.float_list_choose);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Radio", ((TextView) row.findViewById(R.id.item_content)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertEquals(1, sent.size());
        assertEquals("client.select_list", sent.get(0).getAction());
        assertEquals("2", sent.get(0).getContent());
        assertEquals("music.play", sent.get(0).getSlot().get("intent"));
        // The pick closes the list.
        assertTrue(!list.isEnabled());
    }
}
