package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vivo.agent.R;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NluService;

/**
 * Job 43, chat mode: a typed chat.chat_mode query opens the chat page, which shows the answer's
 * text.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInteractionActivityTest {

    @Test
    public void typedChatQueryOpensTheChatPageWhichShowsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("let's chat", "{\"sceneList\":[{\"action\":\"chat.chat_mode\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Sure, what shall we talk about?\\\"}\"}]}");

        Windows.type("let's chat");
        Intent started = ChatVPlayActivityTest.waitFor(
                () -> ChatVPlayActivityTest.started(app, ChatInteractionActivity.class.getName()));
        assertNotNull(started);
        // The page's title bar reads the task in front, the chat page.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ChatInteractionActivity activity = Robolectric.buildActivity(ChatInteractionActivity.class, started)
                .setup().get();

        View content = activity.findViewById(R.id.chat_content_rv);
        assertTrue(ChatVPlayActivityTest.waitFor(
                () -> ChatVPlayActivityTest.shownTexts(content).contains("Sure, what shall we talk about?")));
    }
}
