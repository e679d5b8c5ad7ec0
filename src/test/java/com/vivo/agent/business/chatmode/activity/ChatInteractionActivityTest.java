package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.vivo.agent.R;
import com.vivo.agent.business.chatmode.view.ChatFullJoviRecordView;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Chat mode: a spoken chat.chat_mode query opens the chat page, which stays open across
 * the answers to what the user says on it and shows each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInteractionActivityTest {

    /** A chat.chat_mode answer with this reply. */
    private static String chat(String reply) {
        return "{\"sessionId\":\"s-chat\",\"sceneList\":[{\"action\":\"chat.chat_mode\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"" + reply + "\\\"}\"}]}";
    }

    @Test
    public void spokenChatQueryOpensTheChatPageWhichStaysAndShowsEachAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SpeechStart speech = SpeechStart.start()) {
            // Frames are drawn only as the test moves the clock, so the mini window's exit
            // animation (250 ms) ends after the page has resumed, as on a device.
            ShadowChoreographer.setPaused(true);
            speech.asr.answerAfter(32_000).answer("let's chat").nlu(chat("Sure, what shall we talk about?"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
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

            // The mini window has faded out behind the page before the user speaks on it, and each
            // answer is spoken to its end before the user speaks again.
            assertTrue(ChatVPlayActivityTest.waitFor(() -> Windows.find(MinFloatWindowView.class) == null));
            ChatFullJoviRecordView record = activity.findViewById(R.id.chat_controller_full_record_btn);
            // The record button looks one way idle and another while recording.
            assertNotEquals(shadowOf(((ImageView) record.findViewById(R.id.jovi_recordview_idle)).getDrawable()).getCreatedFromResId(),
                    shadowOf(record.findViewById(R.id.jovi_recordview_recording).getBackground()).getCreatedFromResId());
            int answers = 0;
            for (String[] turn : new String[][] {{"tell me a joke", "Why did the cat sit on the computer?"},
                    {"and another", "To keep an eye on the mouse."}}) {
                int spoken = ++answers;
                SpeechStart.waitFor(() -> Collections.frequency(speech.statuses, 18) >= spoken);
                // The user taps once the page has taken the answer's speech and the button shows idle.
                SpeechStart.waitFor(() -> record.getStatus() == 0);
                speech.asr.answer(turn[0]).nlu(chat(turn[1]));
                record.performClick();
                assertTrue(turn[1], ChatVPlayActivityTest.waitFor(
                        () -> ChatVPlayActivityTest.shownTexts(content).contains(turn[1])));
            }
            SpeechStart.waitFor(() -> Collections.frequency(speech.statuses, 18) >= 3);
            // The page lays its rows out between the title and the bottom bar, which holds the
            // record button at the bottom of the page.
            View title = activity.findViewById(R.id.customTitleView);
            View bar = activity.findViewById(R.id.bottom_group);
            assertTrue(content.getHeight() > 0 && content.getTop() >= title.getBottom() && content.getBottom() <= bar.getTop());
            assertEquals(activity.findViewById(R.id.chat_full_root).getHeight(), bar.getBottom());
            assertTrue(record.isShown() && record.getHeight() > 0);
            // Each answer's like and dislike buttons are buttons, not bars across the row.
            View like = content.findViewById(R.id.iv_tts_like);
            assertTrue(like.isShown() && like.getWidth() > 0 && like.getWidth() < content.getWidth() / 4);
            assertFalse(activity.isFinishing());
        }
    }
}
