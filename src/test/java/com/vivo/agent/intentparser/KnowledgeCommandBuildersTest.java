package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.BaikeQaCardView;
import com.vivo.agent.view.card.DuerStandardCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19: typed queries answered with a Baike page or a Duer answer show their cards in the mini
 * window.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCommandBuildersTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void baikeAndDuerAnswersShowTheirCards() throws Exception {
        TypedQueries queries = new TypedQueries()
                .answer("what is the great wall", "baike.qa", "The Great Wall is a wall across northern China.", null,
                        "title", "Great Wall", "brief", "A wall across northern China.",
                        "card_rpk", "com.example.baike", "data", "{}")
                .answer("who wrote hamlet", "duer.answer", "Shakespeare wrote Hamlet.",
                        "{\"type\":\"standard\",\"title\":\"Hamlet\",\"content\":\"A tragedy by Shakespeare.\","
                                + "\"link\":{\"url\":\"http://127.0.0.1/baike/hamlet\",\"anchor_text\":\"more\"}}");

        queries.type("what is the great wall");
        assertEquals("Great Wall", text(TypedQueries.shown(BaikeQaCardView.class), R.id.general_title));

        queries.type("who wrote hamlet");
        DuerStandardCardView duer = TypedQueries.shown(DuerStandardCardView.class);
        assertEquals("Hamlet", text(duer, R.id.duer_standard_card_title));
        assertEquals("A tragedy by Shakespeare.", text(duer, R.id.duer_standard_card_only_text_content));
    }
}
