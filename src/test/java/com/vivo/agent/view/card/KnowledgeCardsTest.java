package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.carddata.DuerLink;
import com.vivo.agent.model.carddata.DuerStandardCardData;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 19: an encyclopedia (Duer) card built by CardViewFactory from server content. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PayloadDispatcherEvent> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(PayloadDispatcherEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private View build(DuerStandardCardData data, int style) {
        CardView card = CardViewFactory.createCardView(context, DuerStandardCardData.CARD_TYPE, style);
        card.bindData(data);
        return (View) card;
    }

    @Test
    public void standardCardShowsTheAnswerAndItsMoreLinkOpensThePage() {
        View card = build(new DuerStandardCardData("Great Wall", "A wall across northern China.", null,
                new DuerLink("http://127.0.0.1/baike/great-wall", "more")), 0);

        assertEquals("Great Wall", ((TextView) card.findViewById(R.id.duer_standard_card_title)).getText().toString());
        assertEquals("A wall across northern China.",
                ((TextView) card.findViewById(R.id.duer_standard_card_only_text_content)).getText().toString());

        card.findViewById(R.id.appCompatTextViewMore).performClick();
        assertEquals(1, posted.size());
        VerticalsPayload payload = (VerticalsPayload) posted.get(0).getPayload();
        assertEquals("global.open_intent", payload.getSceneList().get(0).getAction());
        Intent intent = GlobalCommandBuilder.mActivityIntent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/baike/great-wall", intent.getDataString());
    }

    @Test
    public void fullStyleFoldsLongTextAndTheExpandButtonUnfoldsIt() {
        StringBuilder text = new StringBuilder();
        while (text.length() < 400) {
            text.append("The wall was built over many centuries.\n");
        }
        View card = build(new DuerStandardCardData("Great Wall", text.toString(), null, null), 1);
        TextView content = card.findViewById(R.id.duer_standard_card_only_text_content);
        TextView expand = card.findViewById(R.id.expand);

        assertEquals(View.VISIBLE, expand.getVisibility());
        assertTrue(content.getText().toString().endsWith("..."));
        expand.performClick();
        assertEquals(text.toString().replace("\n", "\n\r"), content.getText().toString());
        expand.performClick();
        assertTrue(content.getText().toString().endsWith("..."));
    }
}
