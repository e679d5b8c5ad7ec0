package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.HybridCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A typed query answered with a quick-app card shows its small-window form in the mini window.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridCommandBuilderTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void quickAppCardShowsItsSmallWindowForm() throws Exception {
        TypedQueries queries = new TypedQueries().answer("stock index", "hybrid.card", "The index is up", null,
                "card_rpk", "com.example.stocks.card", "data", "{\"index\":\"1.2%\"}",
                "float_data", "{\"cardType\":3,\"title\":\"Stocks\",\"content\":\"Index up 1.2%\"}");

        queries.type("stock index");
        HybridCardView card = TypedQueries.shown(HybridCardView.class);
        assertEquals("Stocks", text(card, R.id.card_title));
        assertEquals("Index up 1.2%", text(card, R.id.card_content));
    }
}
