package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.audio.TranslateHistoryManager;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.bean.language.ReplyBean;
import com.vivo.agent.model.carddata.TranslateCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 40: the translation card in the float window, built by CardViewFactory. */
@RunWith(RobolectricTestRunner.class)
public class TranslateCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TranslateHistoryManager.getInstance().stopPlay();
    }

    @Test
    public void translateCardShowsTheTranslationAndPlaysIt() {
        CardView card = CardViewFactory.createCardView(context, TranslateCardData.CARD_TYPE, 0);
        card.bindData(new TranslateCardData(new ReplyBean("zh-CHS", "en", "你好", "Hello",
                "http://127.0.0.1/tts/hello.mp3")));
        View view = (View) card;

        assertEquals("你好", ((TextView) view.findViewById(R.id.float_translate_source_tv)).getText().toString());
        assertEquals("Hello", ((TextView) view.findViewById(R.id.float_translate_result_tv)).getText().toString());

        View play = view.findViewById(R.id.float_translate_play_iv);
        play.performClick();
        assertTrue(TranslateHistoryManager.getInstance().isPlaying());
        play.performClick();
        assertFalse(TranslateHistoryManager.getInstance().isPlaying());
    }

    @Test
    public void translationWithoutSpokenFormHidesThePlayButton() {
        CardView card = CardViewFactory.createCardView(context, TranslateCardData.CARD_TYPE, 0);
        card.bindData(new TranslateCardData(new ReplyBean("zh-CHS", "en", "你好", "Hello", null)));
        assertEquals(View.GONE, ((View) card).findViewById(R.id.float_translate_play_iv).getVisibility());
    }
}
