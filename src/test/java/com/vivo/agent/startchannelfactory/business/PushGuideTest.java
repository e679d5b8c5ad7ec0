package com.vivo.agent.startchannelfactory.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.push.model.LocalPushInteractInfo;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.view.card.AnswerCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A push of the guide type: its click at the agent service speaks the guide
 * question and listens. Its own class: a mini window an earlier test of the JVM opened is not
 * this test's.
 */
@RunWith(RobolectricTestRunner.class)
public class PushGuideTest {

    /**
     * From the app's start: the guide question is spoken, then listening starts with the guide
     * card in the mini window; the spoken answer shows there after it.
     */
    @Test
    public void aPushGuideQuestionIsSpokenAndListenedToInTheMiniWindow() throws Exception {
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(64_000).answer("use the 24 hour clock").nlu("{\"sessionId\":\"s-g\",\"sceneList\":"
                    + "[{\"action\":\"setting.date_format\",\"executable\":\"0\",\"screenLock\":\"1\","
                    + "\"nlg\":\"{\\\"text\\\":\\\"Done 24\\\"}\",\"slot\":{\"date_format\":\"24\"}}]}");
            LocalPushInteractInfo guide = new LocalPushInteractInfo();
            guide.setGuideQuery("shall we cook pasta tonight");
            guide.setBroadcastGuideQuery(0);
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.push.CONTENT_CLICK")
                    .putExtra("id", "push-1").putExtra("type", 3).putExtra("info", guide), 0, 1);
            // Recording started (status 24) once the question was spoken (status 18).
            SpeechStart.waitFor(() -> speech.statuses.contains(24));
            assertTrue(speech.tts.forms.toString(), speech.tts.forms.get(0).contains("text=shall we cook pasta tonight"));
            assertTrue(speech.statuses.toString(), speech.statuses.indexOf(18) >= 0
                    && speech.statuses.indexOf(18) < speech.statuses.lastIndexOf(24));
            assertEquals("shall we cook pasta tonight", shownAnswer());

            SpeechStart.waitFor(() -> "Done 24".equals(shownAnswer()));
            assertEquals("Done 24", shownAnswer());
        }
    }

    /** The answer card's text in the mini window, or null. */
    private static String shownAnswer() {
        MinFloatWindowView window = Windows.find(MinFloatWindowView.class);
        AnswerCardView card = window == null ? null : Windows.child(window, AnswerCardView.class);
        return card == null ? null : ((TextView) card.findViewById(R.id.text_content)).getText().toString();
    }
}
