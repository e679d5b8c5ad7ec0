package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.view.card.setlist.SetCardDataFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An episode wall (set-list card) made from server card data and built by CardViewFactory. */
@RunWith(RobolectricTestRunner.class)
public class SetListCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<RecognizeRequestEvent> requests = new ArrayList<>();

    @Subscribe
    public void onEvent(RecognizeRequestEvent event) {
        requests.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** An EPISODE_WALL card of count episodes; a tap on episode n asks "play episode n". */
    private BaseCardData episodeWall(int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= count; i++) {
            JSONObject link = new JSONObject().put("sid", "series-7").put("sole", "sole-" + i)
                    .put("query", "play episode " + i);
            list.put(new JSONObject().put("title", String.valueOf(i)).put("link", link.toString()));
        }
        JSONObject data = new JSONObject().put("name", "Episodes").put("list", list.toString());
        return SetCardDataFactory.INSTANCE.createCard(
                new JSONObject().put("cardId", "EPISODE_WALL").put("data", data.toString()));
    }

    /** A RELATION_WALL card (one page of a character list) of the given pictures. */
    private BaseCardData relationWall(String... pictures) throws Exception {
        JSONArray list = new JSONArray();
        for (String picture : pictures) {
            list.put(new JSONObject().put("picture", picture).put("title", picture));
        }
        JSONObject data = new JSONObject().put("name", "Characters").put("list", list.toString());
        return SetCardDataFactory.INSTANCE.createCard(
                new JSONObject().put("cardId", "RELATION_WALL").put("data", data.toString()));
    }

    private View build(BaseCardData data) {
        CardView card = CardViewFactory.createCardView(context, data.getCardType(), 1);
        card.bindData(data);
        View view = (View) card;
        layout(view);
        return view;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static String itemText(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.selectionItem)).getText().toString();
    }

    @Test
    public void episodeWallShowsTheEpisodesAndATapAsksForTheEpisode() throws Exception {
        View card = build(episodeWall(3));
        RecyclerView episodes = card.findViewById(R.id.selectionDetailRv);

        assertEquals(View.GONE, card.findViewById(R.id.selectionRv).getVisibility());
        assertEquals(3, episodes.getAdapter().getItemCount());
        assertEquals("2", itemText(episodes, 1));

        episodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, requests.size());
        assertEquals("play episode 2", requests.get(0).getCommand());
        assertEquals(36, requests.get(0).getQuerySource());
        assertEquals("series-7", EventDispatcher.getInstance().getNluSlots().get("hybrid_sid"));
        assertEquals("sole-2", EventDispatcher.getInstance().getNluSlots().get("hybrid_sole"));
    }

    @Test
    public void aFurtherPageOfCharactersIsShownAfterTheWholeFirst() throws Exception {
        View card = build(relationWall("a.png", "b.png"));
        ((CardView) card).bindData(relationWall("c.png", "d.png"));
        layout(card);
        RecyclerView people = card.findViewById(R.id.personListView);

        assertEquals(4, people.getAdapter().getItemCount());
        assertNotNull("the first character of the second page is shown", people.findViewHolderForAdapterPosition(2));
    }

    @Test
    public void longWallIsPagedByFortyAndATabShowsItsPage() throws Exception {
        View card = build(episodeWall(45));
        RecyclerView tabs = card.findViewById(R.id.selectionRv);
        RecyclerView episodes = card.findViewById(R.id.selectionDetailRv);

        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getAdapter().getItemCount());
        assertEquals(40, episodes.getAdapter().getItemCount());

        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(card);
        assertEquals(5, episodes.getAdapter().getItemCount());
        assertEquals("41", itemText(episodes, 0));
    }
}
