package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.bean.cinematicket.CinemaTicketDetailContentBean;
import com.vivo.agent.model.bean.video.VideoDetailContentBean;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.VideoDetailCardData;
import com.vivo.agent.model.carddata.cinematicket.CinemaTicketDetailCardData;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The flip video and cinema-ticket cards. A video or cinema result goes through
 * IntentParserManager to VideoAllCommandBuilder, which makes the card data; CardViewFactory builds
 * the card from it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    private final List<PayloadDispatcherEvent> posted = new ArrayList<>();
    private CardRequests requests;

    @Subscribe
    public void onEvent(PayloadDispatcherEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        requests = CardRequests.register();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        EventDispatcher.getInstance().unregisterListener();
    }

    private View build(BaseCardData data) {
        CardView card = CardViewFactory.createCardView(context, data.getCardType(), 0);
        assertNotNull(card);
        card.bindData(data);
        return (View) card;
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String openedUrl() {
        assertEquals(1, posted.size());
        VerticalsPayload payload = (VerticalsPayload) posted.get(0).getPayload();
        assertEquals("global.open_intent", payload.getSceneList().get(0).getAction());
        Intent intent = GlobalCommandBuilder.mActivityIntent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private BaseCardData command(String action, Map<String, String> slot) {
        SceneItem scene = new SceneItem(action, "0", "1", "{\"text\":\"Here you are\"}", null, null, slot);
        IntentParserManager.getInstance().onPayloadEvent(new PayloadDispatcherEvent(
                new VerticalsPayload(Collections.singletonList(scene))));
        return requests.last();
    }

    @Test
    public void videoSearchResultShowsTheVideosInRowsOfThreeWithTheSource() {
        Map<String, String> slot = new HashMap<>();
        slot.put("list", "[{title:'Ocean',type:'Movie',act:'Ann|Bob',extra_info:'HD'},{title:'Hills',type:'Series'},"
                + "{title:'Stars',type:'Movie'},{title:'River',type:'Cartoon',act:'Cid'}]");
        BaseCardData data = command("video.search_video", slot);
        assertEquals("success", EventDispatcher.getInstance().getLastResult());

        ViewGroup list = (ViewGroup) ((ViewGroup) build(data).findViewById(R.id.flip_card_content_layout)).getChildAt(0);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0).findViewById(R.id.first_child);
        assertEquals("Ocean", text(first, R.id.cinema_name));
        assertEquals("Ann", text(first, R.id.main_actor_name));
        assertEquals("Movie", text(first, R.id.video_class));
        assertEquals("HD", text(first, R.id.videos_extra_info));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.second_child)
                .findViewById(R.id.main_actor_name).getVisibility());
        View secondRow = list.getChildAt(1);
        assertEquals("River", text(secondRow.findViewById(R.id.first_child), R.id.cinema_name));
        assertEquals(View.INVISIBLE, secondRow.findViewById(R.id.second_child).getVisibility());
        assertEquals(context.getString(R.string.video_search), text(list.getChildAt(2), R.id.card_source_text));
    }

    @Test
    public void resultWithoutContentIsANluDataError() {
        assertNull(command("cinema.search_movie", Collections.singletonMap("list", "{broken")));
        assertEquals("nlu_data_error", EventDispatcher.getInstance().getLastResult());
        assertNull(command("cinema.search_movie", new HashMap<>()));
        assertEquals("nlu_data_error", EventDispatcher.getInstance().getLastResult());
    }

    @Test
    public void cinemaTicketDetailShowsTheMovieAndBuyOpensTheTicketPage() {
        CinemaTicketDetailContentBean movie = gson.fromJson("{name:'Ocean',avatar:'http://127.0.0.1/w.h/p.jpg',"
                + "score:8.5,source:'US',duration:120,stars:'Ann,Bob',directors:'Dan',pubDesc:'2026-12-01',"
                + "drama:'A long trip.',ticketDeeplink:'http://127.0.0.1/ticket/1'}", CinemaTicketDetailContentBean.class);
        FlipCardData data = new FlipCardData(FlipCardData.CARD_TYPE_CINEMA_TICKET);
        data.setCurrentType(2);
        data.setFlipCardDetailData(new CinemaTicketDetailCardData(movie));

        View card = build(data);
        assertEquals("Ocean", text(card, R.id.cinema_ticket_detail_title));
        assertEquals("8.5", text(card, R.id.cinema_ticket_score));
        assertEquals("US | 120" + context.getString(R.string.scene_date_minite),
                text(card, R.id.cinema_ticket_detail_area_and_duration));
        assertEquals(context.getString(R.string.cinema_ticket_main_actor) + "Ann,Bob",
                text(card, R.id.cinema_ticket_detail_main_act));

        tap(card.findViewById(R.id.cinema_ticket_go_buy));
        assertEquals("http://127.0.0.1/ticket/1", openedUrl());
    }

    @Test
    public void longSeriesShowsItsLastEpisodesAndATapPlaysTheEpisodeShown() {
        StringBuilder urls = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            urls.append(i > 1 ? "," : "").append("{url_app:'http://127.0.0.1/play/").append(i).append("'}");
        }
        VideoDetailContentBean video = gson.fromJson("{title:'Hills',type:'Series',details:[{appPkgName:'com.example.player',"
                + "sourceName:'Player',urls:[" + urls + "]}]}", VideoDetailContentBean.class);
        PackageInfo player = new PackageInfo();
        player.packageName = "com.example.player";
        Shadows.shadowOf(context.getPackageManager()).installPackage(player);
        FlipCardData data = new FlipCardData(FlipCardData.CARD_TYPE_VIDEO);
        data.setCurrentType(2);
        data.setFlipCardDetailData(new VideoDetailCardData(Collections.singletonList(video)));

        View card = build(data);
        assertEquals("Player", text(card, R.id.tv_video_detail_from));
        ViewGroup secondLine = card.findViewById(R.id.second_line);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < secondLine.getChildCount(); i++) {
            labels.add(((TextView) secondLine.getChildAt(i)).getText().toString());
        }
        assertEquals("[..., 16, 17, 18, 19, 20]", labels.toString());

        tap(secondLine.getChildAt(2));
        assertEquals("http://127.0.0.1/play/17", openedUrl());
    }
}
