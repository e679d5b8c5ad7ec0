package com.vivo.agent.intentparser;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.business.audiocard.small.SmallAudioCardView;
import com.vivo.agent.testing.TypedQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FileServer;

/**
 * Job 22: a typed query answered with an audio shows the small audio card in the mini window.
 * The queries go from the app's start through the keyboard window to the NLU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCardCommandBuilderTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anAudioAnswerShowsTheSmallAudioCard() throws Exception {
        FileServer files = new FileServer().put("/story.mp3", new byte[] {0}).start();
        try {
            TypedQueries queries = new TypedQueries().answer("tell me a story", "audio_card.small_audio",
                    "A story for you", null,
                    "audio", "{\"fileUrl\":\"" + files.url("/story.mp3") + "\",\"audioSecond\":12}");

            queries.type("tell me a story");
            SmallAudioCardView card = TypedQueries.shown(SmallAudioCardView.class);
            assertEquals("A story for you", text(card, R.id.appCompatTextViewTitle));
            assertEquals("12\u2033", text(card, R.id.appCompatTextViewAudioLength));
        } finally {
            files.stop();
        }
    }
}
