package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.v5.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NluService;

/**
 * Job 44, the pet chat game from a command: a typed chat.cat_care query opens the game page at its
 * scene's enter link. (A class of its own: the windows keep the context of the first test's app.)
 */
@RunWith(RobolectricTestRunner.class)
public class CatCareCommandTest {

    @Test
    public void typedCatCareQueryOpensTheGameAtItsEnterLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("feed my cat", "{\"sceneList\":[{\"action\":\"chat.cat_care\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"slot\":{\"enter_link\":\"http://127.0.0.1/pet/cat.html\"}}]}");

        Windows.type("feed my cat");
        Intent started = ChatVPlayActivityTest.waitFor(
                () -> ChatVPlayActivityTest.started(app, "vivo.intent.action.CHAT_CAT_GAME"));
        assertNotNull(started);
        ChatCatGameActivity activity = Robolectric.buildActivity(ChatCatGameActivity.class, started).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("http://127.0.0.1/pet/cat.html", Windows.child(activity.getWindow().getDecorView(), WebView.class).getUrl());
    }
}
