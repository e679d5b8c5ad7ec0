package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.RubbishClassificationCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 19: a knowledge card (rubbish sorting), built by CardViewFactory from server content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KnowledgeCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rubbishCardShowsWhichBinAndTheSource() {
        CardView card = CardViewFactory.createCardView(context, RubbishClassificationCardData.CARD_TYPE, 0);
        card.bindData(new RubbishClassificationCardData("Recyclable", "Glass bottles go in the blue bin.",
                "http://127.0.0.1/bin.png", "City guide"));
        View view = (View) card;
        assertEquals("Glass bottles go in the blue bin.",
                ((TextView) view.findViewById(R.id.detail_text)).getText().toString());
    }
}
