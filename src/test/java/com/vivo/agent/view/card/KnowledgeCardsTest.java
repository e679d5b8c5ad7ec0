package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.DuerLink;
import com.vivo.agent.model.carddata.DuerStandardCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.qatopview.IBaseQaTopView;
import com.vivo.agent.view.card.qatopview.QaTopViewFactory;
import com.vivo.agent.view.card.setlist.TtsExtraBean;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Encyclopedia cards built by CardViewFactory from server content; a Baike answer page
 * reaches the mini window the way the agent service hands its cards on.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCardsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<PayloadDispatcherEvent> posted = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();

    @Subscribe
    public void onEvent(PayloadDispatcherEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onCommand(RecognizeRequestEvent event) {
        commands.add(event.getCommand());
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

    private View buildBaike(String ttsQuery, String ttsText) {
        BaikeQaCardData baike = new BaikeQaCardData(new HybridCardData("com.example.baike", "{}"));
        baike.getHybridCardData().setNlgText("The Great Wall is a wall across northern China.");
        baike.setTitle("Great Wall");
        TtsExtraBean tts = baike.getTtsExtraBean();
        tts.setTtsQuery(ttsQuery);
        tts.setSid("card-7");
        tts.setSole("sole-3");
        tts.setExtra(ttsText);
        CardView card = CardViewFactory.createCardView(context, BaikeQaCardData.CARD_TYPE, 1);
        card.bindData(baike);
        return (View) card;
    }

    @Test
    public void baikeReadAloudRowSendsItsQueryWithTheCardIdsAndHidesWithoutOne() {
        View row = buildBaike("read the article aloud", "Listen to the whole article").findViewById(R.id.ttsExtra);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Collections.singletonList("read the article aloud"), commands);
        Map<String, String> slots = EventDispatcher.getInstance().getNluSlots();
        assertEquals("card-7", slots.get("hybrid_sid"));
        assertEquals("sole-3", slots.get("hybrid_sole"));

        assertEquals(View.GONE, buildBaike("", "Listen to the whole article").findViewById(R.id.ttsExtra).getVisibility());
    }

    @Test
    public void bigPictureHeaderBoundAgainKeepsItsTabRowInPlace() {
        View top = QaTopViewFactory.INSTANCE.createView(context, 71001);
        BaikeQaCardData second = new BaikeQaCardData(new HybridCardData("com.example.baike", "{}"));
        second.setSecondLevelCardFlag(true);
        ((IBaseQaTopView) top).bindCardData(second);
        int lifted = ((ViewGroup.MarginLayoutParams) top.findViewById(R.id.tab_layout).getLayoutParams()).topMargin;
        ((IBaseQaTopView) top).bindCardData(second);
        assertEquals(lifted, ((ViewGroup.MarginLayoutParams) top.findViewById(R.id.tab_layout).getLayoutParams()).topMargin);

        ((IBaseQaTopView) top).bindCardData(new BaikeQaCardData(new HybridCardData("com.example.baike", "{}")));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) top.findViewById(R.id.tab_layout).getLayoutParams()).topMargin);
    }

    @Test
    public void baikeCardShowsItsTitleInTheMiniWindow() {
        MinFloatWindowView window = Windows.ask("what is the great wall");
        BaikeQaCardData baike = new BaikeQaCardData(new HybridCardData("com.example.baike", "{}"));
        baike.setTitle("Great Wall");
        baike.setBrief("A wall across northern China.");
        Windows.answer(baike);

        BaikeQaCardView card = Windows.child(window.findViewById(R.id.float_first_card_frame), BaikeQaCardView.class);
        assertNotNull(card);
        assertEquals("Great Wall", ((TextView) card.findViewById(R.id.general_title)).getText().toString());
    }
}
