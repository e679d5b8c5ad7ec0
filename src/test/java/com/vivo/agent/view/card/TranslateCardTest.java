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
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.TranslateCardData;
import com.vivo.agent.speech.SmartVoiceService;
import com.vivo.agent.testing.CardRequests;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.view.card.newbase.CardView;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A "translate.translate_text" command goes through IntentParserManager to the translation
 * card in the float window, built by CardViewFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TranslateHistoryManager.getInstance().stopPlay();
        EventDispatcher.getInstance().unregisterListener();
    }

    private static void translate(String action, String source, String translation, String ttsUrl) {
        Map<String, String> slot = new HashMap<>();
        slot.put("from", "zh-CHS");
        slot.put("target_language", "en");
        slot.put("source_text", source);
        slot.put("translation", translation);
        if (ttsUrl != null) {
            slot.put("tts_url", ttsUrl);
        }
        SceneItem scene = new SceneItem(action, "0", "1", null, null, null, slot);
        IntentParserManager.getInstance().onPayloadEvent(
                new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene))));
    }

    private View show(BaseCardData data) {
        CardView card = CardViewFactory.createCardView(context, TranslateCardData.CARD_TYPE, 0);
        card.bindData(data);
        return (View) card;
    }

    @Test
    public void translateCommandShowsTheTranslationCardAndPlaysIt() {
        CardRequests requests = CardRequests.register();
        translate("translate.translate_text", "你好", "Hello", "http://127.0.0.1/tts/hello.mp3");
        View view = show(requests.last());

        assertEquals("你好", ((TextView) view.findViewById(R.id.float_translate_source_tv)).getText().toString());
        assertEquals("Hello", ((TextView) view.findViewById(R.id.float_translate_result_tv)).getText().toString());
        View play = view.findViewById(R.id.float_translate_play_iv);
        play.performClick();
        assertTrue(TranslateHistoryManager.getInstance().isPlaying());
        play.performClick();
        assertFalse(TranslateHistoryManager.getInstance().isPlaying());

        // A translation without a spoken form has no play button.
        translate("translate.translate_text", "谢谢", "Thank you", null);
        view = show(requests.last());
        assertEquals("Thank you", ((TextView) view.findViewById(R.id.float_translate_result_tv)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.float_translate_play_iv).getVisibility());
        assertEquals(2, requests.cards.size());

        translate("translate.translate_picture", "猫", "Cat", null);
        assertEquals(2, requests.cards.size());
        assertEquals("not_support", EventDispatcher.getInstance().getLastResult());
    }

    /** From the app's start: the play button's second tap stops the translation's audio. */
    @Test
    public void theSecondTapOnPlayStopsTheAudio() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            String url = "http://127.0.0.1/tts/hello.mp3";
            // The audio lasts a minute.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            SmartVoiceService.SpeechBinder player = (SmartVoiceService.SpeechBinder) speech.speech.get().onBind(null);
            CardRequests requests = CardRequests.register();
            translate("translate.translate_text", "你好", "Hello", url);
            View play = show(requests.last()).findViewById(R.id.float_translate_play_iv);

            play.performClick();
            SpeechStart.waitFor(() -> playing(player));
            assertTrue(playing(player));
            play.performClick();
            SpeechStart.waitFor(() -> !playing(player));
            assertFalse(playing(player));
        }
    }

    private static boolean playing(SmartVoiceService.SpeechBinder player) {
        try {
            return player.isTtsPlaying();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
