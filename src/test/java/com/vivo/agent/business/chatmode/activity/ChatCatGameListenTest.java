package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.vivo.agent.business.chatmode.presenter.PetChatGamePresenter;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The pet chat game listens for the user again once its reply is read aloud. A class of its own:
 * the windows keep the context of the first test's app, so a second page opened in
 * ChatCatGameAnswerTest would not be seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCatGameListenTest {

    @Test
    public void theGameListensAgainOnceTheScriptHasReadTheReplyAloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeechStart speech = SpeechStart.start()) {
            ShadowChoreographer.setPaused(true);
            speech.asr.answerAfter(32_000).answer("feed my cat").nlu(ChatCatGameAnswerTest.catCare("Here is Tom",
                    ",\"enter_link\":\"http://127.0.0.1/pet/index.html\""));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            Intent started = ChatVPlayActivityTest.waitFor(
                    () -> ChatVPlayActivityTest.started(app, "vivo.intent.action.CHAT_CAT_GAME"));
            ChatCatGameActivity activity = Robolectric.buildActivity(ChatCatGameActivity.class, started).setup().get();
            WebView web = (WebView) Windows.child(activity.getWindow().getDecorView(),
                    com.vivo.v5.webkit.WebView.class).getChildAt(0);
            PetChatGamePresenter.PushViewJsBridge script =
                    (PetChatGamePresenter.PushViewJsBridge) shadowOf(web).getJavascriptInterface("PushViewApp");
            script.invokeLocal("getPetInfo", "{\"callbackFunction\":\"jovi_cb_getPetInfo\"}");
            assertTrue(ChatVPlayActivityTest.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                    .startsWith("javascript:jovi_cb_getPetInfo('{\"petName\":\"Tom\"")));

            // The reply's game_info names no receiveVoice: once the script has read the reply
            // aloud, the game listens for the user's next words (a new recognition session).
            int sessions = speech.asr.texts.size();
            script.invokeLocal("readBlessingText",
                    "{\"callbackFunction\":\"jovi_cb_read\",\"param\":{\"blessingText\":\"Here is Tom\"}}");
            assertTrue(ChatVPlayActivityTest.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                    .startsWith("javascript:jovi_cb_read(")));
            assertTrue(ChatVPlayActivityTest.waitFor(() -> speech.asr.texts.size() > sessions));
        }
    }
}
