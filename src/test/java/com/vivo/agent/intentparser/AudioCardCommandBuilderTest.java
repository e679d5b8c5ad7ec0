package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.business.audiocard.big.AnimeAudioView;
import com.vivo.agent.business.audiocard.small.SmallAudioCardView;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FileServer;

/**
 * A typed query answered with an audio shows the small audio card in the mini window, or
 * with an anime audio the big anime card playing its page.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCardCommandBuilderTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void audioAnswersShowTheSmallAudioCardOrTheAnimeCard() throws Exception {
        FileServer files = new FileServer().put("/story.mp3", new byte[] {0}).start();
        try {
            TypedQueries queries = new TypedQueries().answer("tell me a story", "audio_card.small_audio",
                    "A story for you", null,
                    "audio", "{\"fileUrl\":\"" + files.url("/story.mp3") + "\",\"audioSecond\":12}");

            queries.type("tell me a story");
            SmallAudioCardView card = TypedQueries.shown(SmallAudioCardView.class);
            assertEquals("A story for you", text(card, R.id.appCompatTextViewTitle));
            assertEquals("12\u2033", text(card, R.id.appCompatTextViewAudioLength));

            // An anime audio answer plays its page in the big anime card instead.
            queries.nlu.answer("sing me a song", "{\"sceneList\":[{\"action\":\"audio_card.anime_audio\","
                    + "\"executable\":\"0\",\"screenLock\":\"1\",\"recommendQuery\":\"[]\","
                    + "\"nlg\":\"{\\\"asr\\\":\\\"sing me a song\\\",\\\"tts\\\":\\\"La la la\\\"}\","
                    + "\"slot\":{\"h5_link\":\"" + files.url("/anime.html?id=7") + "\"}}]}");
            queries.type("sing me a song");
            AnimeAudioView anime = TypedQueries.shown(AnimeAudioView.class);
            assertEquals(View.VISIBLE, anime.getVisibility());
            // The window's ask line and cards give way to it.
            assertEquals(View.INVISIBLE,
                    Windows.added(MinFloatWindowView.class).findViewById(R.id.frameLayoutFlexible).getVisibility());
            WebView page = Windows.child(anime, WebView.class);
            assertEquals(files.url("/anime.html?id=7"), shadowOf(page).getLastLoadedUrl());
        } finally {
            files.stop();
        }
    }
}
