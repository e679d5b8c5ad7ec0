package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.BaikeQaCardView;
import com.vivo.agent.view.card.DuerStandardCardView;
import com.vivo.agent.view.card.MovieSelectionSetCardView;
import com.vivo.agent.view.card.NbaMatchInfoCardView;
import com.vivo.agent.view.card.PictureListCardView;
import com.vivo.agent.view.card.RubbishClassificationCardView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Typed queries answered with a Baike page, a Duer answer, a basketball match, a set-list
 * wall, a rubbish class or a picture list show their cards in the mini window.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCommandBuildersTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void knowledgeAndContentAnswersShowTheirCards() throws Exception {
        JSONArray episodes = new JSONArray().put(new JSONObject().put("title", "1")).put(new JSONObject().put("title", "2"));
        JSONObject wall = new JSONObject().put("cardId", "EPISODE_WALL")
                .put("data", new JSONObject().put("name", "Episodes").put("list", episodes.toString()).toString());
        TypedQueries queries = new TypedQueries()
                .answer("what is the great wall", "baike.qa", "The Great Wall is a wall across northern China.", null,
                        "title", "Great Wall", "brief", "A wall across northern China.",
                        "card_rpk", "com.example.baike", "data", "{}")
                .answer("who wrote hamlet", "duer.answer", "Shakespeare wrote Hamlet.",
                        "{\"type\":\"standard\",\"title\":\"Hamlet\",\"content\":\"A tragedy by Shakespeare.\","
                                + "\"link\":{\"url\":\"http://127.0.0.1/baike/hamlet\",\"anchor_text\":\"more\"}}")
                .answer("lakers score", "nba.match", "Lakers won 101 to 99.",
                        "{\"boxscore\":{\"homeScore\":\"101\",\"awayScore\":\"99\",\"type\":\"Regular season\",\"date\":\"2026-03-02T12:00:00Z\"},"
                                + "\"summary\":{\"home\":{\"total\":{\"teamName\":\"Lakers\"},\"players\":[]},"
                                + "\"away\":{\"total\":{\"teamName\":\"Celtics\"},\"players\":[]}}}",
                        "deeplink", "nba://match/1", "h5_link", "http://127.0.0.1/match/1")
                .answer("episodes of the show", "set_list.show", "Here are the episodes.", wall.toString())
                .answer("where do batteries go", "rubbish_classification.query", "Batteries are hazardous waste.", null,
                        "title", "Hazardous waste", "detail_text", "Batteries, paint and medicine.", "source", "City guide")
                .answer("pictures of cats", "picture_list.show", "Here are some cats.", null,
                        "list", "[{\"name\":\"Tabby\",\"picture\":\"\",\"h5_url\":\"http://127.0.0.1/cats/1\"},"
                                + "{\"name\":\"Siamese\",\"picture\":\"\",\"h5_url\":\"http://127.0.0.1/cats/2\"}]",
                        "logo_text", "Cat pictures");

        queries.type("what is the great wall");
        assertEquals("Great Wall", text(TypedQueries.shown(BaikeQaCardView.class), R.id.general_title));

        queries.type("who wrote hamlet");
        DuerStandardCardView duer = TypedQueries.shown(DuerStandardCardView.class);
        assertEquals("Hamlet", text(duer, R.id.duer_standard_card_title));
        assertEquals("A tragedy by Shakespeare.", text(duer, R.id.duer_standard_card_only_text_content));

        queries.type("lakers score");
        NbaMatchInfoCardView match = TypedQueries.shown(NbaMatchInfoCardView.class);
        assertEquals("101", text(match, R.id.tv_total_score_home));
        assertEquals("99", text(match, R.id.tv_total_score_guest));

        queries.type("episodes of the show");
        MovieSelectionSetCardView wallCard = TypedQueries.shown(MovieSelectionSetCardView.class);
        assertEquals(2, ((RecyclerView) wallCard.findViewById(R.id.selectionDetailRv)).getAdapter().getItemCount());

        queries.type("where do batteries go");
        RubbishClassificationCardView rubbish = TypedQueries.shown(RubbishClassificationCardView.class);
        assertEquals("Hazardous waste", text(rubbish, R.id.rubbish_text));
        assertEquals("Batteries, paint and medicine.", text(rubbish, R.id.detail_text));

        queries.type("pictures of cats");
        PictureListCardView pictures = TypedQueries.shown(PictureListCardView.class);
        assertEquals(2, ((GridView) pictures.findViewById(R.id.picture_gridview)).getAdapter().getCount());
    }
}
