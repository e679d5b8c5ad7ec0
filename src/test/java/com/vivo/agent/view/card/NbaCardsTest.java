package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.bean.NbaMatchInfo;
import com.vivo.agent.model.bean.NbaPlayerInfo;
import com.vivo.agent.model.bean.NbaTeamInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NbaMatchInfoCardData;
import com.vivo.agent.model.carddata.NbaPlayerInfoCardData;
import com.vivo.agent.model.carddata.NbaTeamInfoCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The basketball match, player and team cards, built by CardViewFactory from server data. */
@RunWith(RobolectricTestRunner.class)
public class NbaCardsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        shadowOf(app).clearNextStartedActivities();
    }

    private View build(int cardType, BaseCardData data) {
        CardView card = CardViewFactory.createCardView(app, cardType, 0);
        assertNotNull(card);
        card.bindData(data);
        return (View) card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void matchCardShowsScoresQuartersAndBothRostersAndMoreOpensTheDeepLink() {
        String json = "{\"homeLog\":\"\",\"awayLog\":\"\","
                + "\"boxscore\":{\"homeScore\":\"101\",\"awayScore\":\"99\",\"type\":\"Regular season\","
                + "\"date\":\"2026-03-02T12:00:00Z\",\"time\":\"20:00\",\"statusEn\":\"closed\",\"status\":\"End\"},"
                + "\"scores\":[{\"quarter\":\"1\",\"home\":\"30\",\"away\":\"20\"},{\"quarter\":\"2\",\"home\":\"25\",\"away\":\"28\"}],"
                + "\"summary\":{\"home\":{\"total\":{\"teamName\":\"Lakers\"},\"players\":["
                + "{\"firstName\":\"LeBron\",\"lastName\":\"James\",\"points\":\"30\",\"rebounds\":\"8\",\"assists\":\"9\"}]},"
                + "\"away\":{\"total\":{\"teamName\":\"Celtics\"},\"players\":["
                + "{\"firstName\":\"\",\"lastName\":\"Tatum\",\"points\":\"28\",\"rebounds\":\"7\",\"assists\":\"5\"}]}}}";
        NbaMatchInfo info = gson.fromJson(json, NbaMatchInfo.class);
        View card = build(NbaMatchInfoCardData.CARD_TYPE,
                new NbaMatchInfoCardData(info, "nba://match/1", "http://127.0.0.1/match/1"));

        assertEquals("101", text(card, R.id.tv_total_score_home));
        assertEquals("99", text(card, R.id.tv_total_score_guest));
        assertEquals("Regular season", text(card, R.id.tv_card_title));
        assertEquals("Lakers" + app.getString(R.string.suffix_team_home), text(card, R.id.tv_team_home));
        assertEquals(app.getString(R.string.match_info_state_finished), text(card, R.id.tv_state));

        // Two quarters known: four columns, the missing ones numbered with blank scores.
        LinearLayout quarters = card.findViewById(R.id.ll_match_score);
        assertEquals(4, quarters.getChildCount());
        assertEquals("25", text(quarters.getChildAt(1), R.id.tv_score_home));
        assertEquals("4", text(quarters.getChildAt(3), R.id.tv_quarter));
        assertEquals("", text(quarters.getChildAt(3), R.id.tv_score_home));

        // Each team gets a header row with its name, then its players.
        ListView players = card.findViewById(R.id.lv_match_players);
        ListAdapter adapter = players.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("Celtics", text(adapter.getView(2, null, players), R.id.tv_team_name));
        assertEquals("LeBron·James", text(adapter.getView(1, null, players), R.id.tv_player_name));
        assertEquals("Tatum", text(adapter.getView(3, null, players), R.id.tv_player_name));

        card.findViewById(R.id.tv_card_bottom_more).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("nba://match/1", opened.getDataString());
    }

    @Test
    public void playerCardShowsHeightInMetresAndHidesAMissingRank() {
        String json = "{\"baseInfo\":{\"firstNameCn\":\"Stephen\",\"lastNameCn\":\"Curry\",\"height\":\"188\","
                + "\"weight\":\"84\",\"jerseyNumber\":\"30\",\"teamNameCn\":\"Warriors\"},"
                + "\"statsRank\":{\"points\":{\"score\":\"26.4\",\"rank\":\"3\"},\"rebounds\":{\"score\":\"5.1\"},"
                + "\"assists\":{},\"threePointsPct\":{},\"freeThrowsPct\":{},\"fieldGoalsPct\":{}}}";
        View card = build(NbaPlayerInfoCardData.CARD_TYPE,
                new NbaPlayerInfoCardData(gson.fromJson(json, NbaPlayerInfo.class), null, "http://127.0.0.1/p/30"));

        assertEquals("Stephen·Curry", text(card, R.id.tv_player_name));
        assertEquals(String.format("%.2f", 1.88) + app.getString(R.string.unit_height) + " 84"
                + app.getString(R.string.unit_weight), text(card, R.id.tv_height_and_weight));
        assertEquals(app.getString(R.string.octothorpe) + "30", text(card, R.id.tv_number));
        assertEquals(app.getString(R.string.unknown), text(card, R.id.tv_birthday));
        assertEquals(app.getString(R.string.player_statistic_ranking_prefix) + "3", text(card, R.id.tv_score_ranking));
        assertEquals(View.GONE, card.findViewById(R.id.tv_rebound_ranking).getVisibility());
        assertEquals(app.getString(R.string.data_invalid), text(card, R.id.tv_assists));

        // Without a deep link the more button opens the H5 page.
        card.findViewById(R.id.tv_card_bottom_more).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/p/30", opened.getDataString());
    }

    @Test
    public void teamCardShowsRecordAndWinRateAndListsTheRoster() {
        String json = "{\"baseInfo\":{\"teamNameCn\":\"Bulls\",\"teamName\":\"Chicago Bulls\",\"venue\":\"United Center\","
                + "\"standings\":{\"rank\":\"5\",\"wins\":\"52\",\"losses\":\"30\",\"winPct\":\"0.634\"}},"
                + "\"playerStats\":[{\"firstName\":\"Zach\",\"lastName\":\"LaVine\",\"salary\":\"None\",\"jerseyNumber\":\"8\"}]}";
        View card = build(NbaTeamInfoCardData.CARD_TYPE,
                new NbaTeamInfoCardData(gson.fromJson(json, NbaTeamInfo.class), null, null));

        assertEquals("Bulls", text(card, R.id.tv_team_name));
        assertEquals("52-30", text(card, R.id.tv_won_lost));
        assertEquals(String.format("%.1f", 63.4f) + "%", text(card, R.id.tv_win_rate));
        ListView roster = card.findViewById(R.id.lv_team_players);
        assertEquals(1, roster.getAdapter().getCount());
        View row = roster.getAdapter().getView(0, null, roster);
        assertEquals("Zach·LaVine", text(row, R.id.tv_player_name));
        // "None" from the server counts as an unknown salary.
        assertEquals(app.getString(R.string.unknown), text(row, R.id.tv_salary));
    }

    @Test
    public void teamCardLoadedAgainWithoutPlayersEmptiesTheRoster() {
        String team = "{\"baseInfo\":{\"teamNameCn\":\"Bulls\",\"standings\":{\"winPct\":\"0.5\"}}";
        View card = build(NbaTeamInfoCardData.CARD_TYPE, new NbaTeamInfoCardData(gson.fromJson(team
                + ",\"playerStats\":[{\"firstName\":\"Zach\",\"lastName\":\"LaVine\"}]}", NbaTeamInfo.class), null, null));
        card.measure(0, 0);
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        ListView roster = card.findViewById(R.id.lv_team_players);
        assertEquals(1, roster.getChildCount());

        ((CardView) card).bindData(new NbaTeamInfoCardData(gson.fromJson(team + "}", NbaTeamInfo.class), null, null));
        card.measure(0, 0);
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        assertEquals(0, roster.getChildCount());
    }
}
