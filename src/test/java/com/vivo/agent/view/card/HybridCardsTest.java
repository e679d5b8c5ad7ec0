package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.FloatHybridCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.agent.testing.AgentStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A quick-app result in the small window, built by CardViewFactory; its "more" link opens
 * the deep link through the app's own command dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridCardsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // the agent service's start creates the voice engine, and with it IntentExecutor
        AgentStart.start();
    }

    private View build(FloatHybridCardData floatData) {
        HybridCardData data = new HybridCardData("com.example.card", "{}");
        data.setFloatHybridCardData(floatData);
        CardView card = CardViewFactory.createCardView(app, HybridCardData.CARD_TYPE, 0);
        assertNotNull(card);
        card.bindData(data);
        return (View) card;
    }

    @Test
    public void floatCardShowsTheResultAndMoreOpensTheDeepLink() throws Exception {
        FloatHybridCardData floatData = new FloatHybridCardData(3, "Stocks", null);
        floatData.setContent("Index up 1.2%");
        floatData.setSource("Quick app");
        floatData.setDeeplink("hap://app/com.example.stocks");
        View card = build(floatData);

        assertEquals("Stocks", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        assertEquals("Index up 1.2%", ((TextView) card.findViewById(R.id.card_content)).getText().toString());
        View source = card.findViewById(R.id.card_source_view);
        assertEquals("Quick app", ((TextView) source.findViewById(R.id.appCompatTextViewName)).getText().toString());

        source.findViewById(R.id.appCompatTextViewMore).performClick();
        Intent started = null;
        for (int i = 0; i < 600 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hap://app/com.example.stocks", started.getDataString());
    }

    @Test
    public void floatCardWithoutDeepLinkHidesMoreAndKeepsNullTitlesHidden() {
        FloatHybridCardData floatData = new FloatHybridCardData(1, null, null);
        floatData.setSubTitle("Only a subtitle");
        View card = build(floatData);

        assertEquals(View.GONE, card.findViewById(R.id.hybrid_float_card_main_title).getVisibility());
        assertEquals("Only a subtitle",
                ((TextView) card.findViewById(R.id.hybrid_float_card_subtitle)).getText().toString());
        View foot = card.findViewById(R.id.foot_view);
        assertEquals(View.GONE, foot.findViewById(R.id.groupCheckMore).getVisibility());
    }
}
