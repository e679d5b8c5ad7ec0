package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.vivo.agent.business.chatmode.presenter.PetChatGamePresenter;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.testing.Windows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import standin.NluService;

/**
 * The pet chat game: a spoken chat.cat_care query opens the game page, and a command of the
 * game's script is answered to the script. A class of its own: the pages ChatCatGameActivityTest
 * leaves in front would keep the mini window, which opens this page, from showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCatGameAnswerTest {

    /**
     * A chat.cat_care answer in the README's format: the reply as nlg text and as the display's
     * content, the pet in slot game_info, and more slots.
     */
    static String catCare(String reply, String slots) {
        return "{\"sessionId\":\"s-cat\",\"sceneList\":[{\"action\":\"chat.cat_care\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"" + reply + "\\\"}\","
                + "\"display\":\"{\\\"content\\\":[{\\\"nlgText\\\":\\\"" + reply + "\\\"}]}\","
                + "\"slot\":{\"game_info\":\"{\\\"userInfo\\\":{\\\"petName\\\":\\\"Tom\\\"}}\"" + slots + "}}]}";
    }

    @Test
    public void theGameScriptsCommandIsAnsweredToTheScript() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeechStart speech = SpeechStart.start()) {
            ShadowChoreographer.setPaused(true);
            speech.asr.answerAfter(32_000).answer("feed my cat")
                    .nlu(catCare("Here is Tom", ",\"enter_link\":\"http://127.0.0.1/pet/index.html\""));
            NluService nlu = TypedQueries.bindNlu();
            nlu.answer("say meow", catCare("Meow", ""));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            Intent started = ChatVPlayActivityTest.waitFor(
                    () -> ChatVPlayActivityTest.started(app, "vivo.intent.action.CHAT_CAT_GAME"));
            assertNotNull(started);
            ChatCatGameActivity activity = Robolectric.buildActivity(ChatCatGameActivity.class, started).setup().get();
            WebView web = (WebView) Windows.child(activity.getWindow().getDecorView(),
                    com.vivo.v5.webkit.WebView.class).getChildAt(0);
            PetChatGamePresenter.PushViewJsBridge script =
                    (PetChatGamePresenter.PushViewJsBridge) shadowOf(web).getJavascriptInterface("PushViewApp");

            // The game's script asks for the pet, which comes with the scene that opened the page,
            // then sends the user's command and gets the answer back.
            script.invokeLocal("getPetInfo", "{\"callbackFunction\":\"jovi_cb_getPetInfo\"}");
            assertTrue(ChatVPlayActivityTest.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                    .startsWith("javascript:jovi_cb_getPetInfo('{\"petName\":\"Tom\"")));
            script.invokeLocal("executeCommand",
                    "{\"callbackFunction\":\"jovi_cb_executeCommand\",\"param\":{\"query\":\"say meow\",\"pageId\":\"home\"}}");
            assertTrue(ChatVPlayActivityTest.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                    .startsWith("javascript:jovi_cb_executeCommand(")));
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"introductionList\":[\"Meow\"]"));
            assertFalse(activity.isFinishing());
        }
    }
}
