package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vivo.agent.R;
import com.vivo.agent.business.chatmode.presenter.PetChatGamePresenter;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.v5.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import standin.NluService;

/**
 * The pet chat game from a command: a typed chat.cat_care query opens the game page at its
 * scene's enter link, and the answer to a query typed on the page reaches the game. (A class of
 * its own: the windows keep the context of the first test's app.)
 */
@RunWith(RobolectricTestRunner.class)
public class CatCareCommandTest {

    @Test
    public void typedCatCareQueryOpensTheGameWhichGetsTheAnswersTypedOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("feed my cat", "{\"sceneList\":[{\"action\":\"chat.cat_care\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"slot\":{\"enter_link\":\"http://127.0.0.1/pet/cat.html\"}}]}");
        nlu.answer("give it a fish", "{\"sceneList\":[{\"action\":\"chat.cat_care\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Yum, a fish!\\\"}\","
                + "\"display\":\"{\\\"content\\\":[{\\\"nlgText\\\":\\\"Yum, a fish!\\\"}]}\","
                + "\"slot\":{\"game_info\":\"{\\\"userInfo\\\":{\\\"petName\\\":\\\"Mimi\\\"}}\"}}]}");

        // Frames are drawn only as the test moves the clock, so the mini window's exit animation
        // ends after the page has resumed, as on a device.
        ShadowChoreographer.setPaused(true);
        Windows.type("feed my cat");
        Intent started = ChatVPlayActivityTest.waitFor(
                () -> ChatVPlayActivityTest.started(app, "vivo.intent.action.CHAT_CAT_GAME"));
        assertNotNull(started);
        ChatCatGameActivity activity = Robolectric.buildActivity(ChatCatGameActivity.class, started).setup().get();
        assertFalse(activity.isFinishing());
        WebView game = Windows.child(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/pet/cat.html", game.getUrl());
        assertTrue(ChatVPlayActivityTest.waitFor(() -> Windows.find(MinFloatWindowView.class) == null));

        // The game's script listens for the pet's answers; the user types on the page.
        ShadowWebView page = shadowOf((android.webkit.WebView) game.getChildAt(0));
        ((PetChatGamePresenter.PushViewJsBridge) page.getJavascriptInterface("PushViewApp"))
                .invokeLocal("listenPetWindow", "{\"callbackFunction\":\"onPet\"}");
        EditText input = activity.findViewById(R.id.chat_controller_etInput);
        input.setText("give it a fish");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ChatVPlayActivityTest.waitFor(() -> page.getLastEvaluatedJavascript() != null
                && page.getLastEvaluatedJavascript().startsWith("javascript:onPet(")
                && page.getLastEvaluatedJavascript().contains("Yum, a fish!")));
    }
}
