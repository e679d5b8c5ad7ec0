package com.vivo.agent.business.chatmode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.testing.Privacy;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NluService;

/**
 * "V play": the action opens the play page under the asked query, and the user's own words
 * go out as the command once, becoming the running scene. A typed chat.v_play query opens the page
 * on its game, which stays open across the game's answers and shows each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVPlayActivityTest {

    @Test
    public void actionOpensThePageAndSendsTheUserQueryOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("vivo.intent.action.CHAT_V_PLAY").setPackage(context.getPackageName())
                .putExtra("originQuery", "idiom game")
                .putExtra("userQuery", "play the idiom game");
        ComponentName target = intent.resolveActivity(context.getPackageManager());
        assertEquals(ChatVPlayActivity.class.getName(), target.getClassName());

        ChatVPlayActivity activity = Robolectric.buildActivity(ChatVPlayActivity.class, intent).setup().get();

        assertEquals("idiom game", ((TextView) activity.findViewById(R.id.chat_full_title)).getText().toString());
        assertEquals("play the idiom game", ChatViewStatusManager.getInstance().getSceneTip());
        assertEquals("", activity.getIntent().getStringExtra("userQuery"));
        assertEquals("", activity.getIntent().getStringExtra("originQuery"));
    }

    /** A chat.v_play answer of the idiom game, the user's words and the game's reply. */
    private static String idiomAnswer(String asr, String reply) {
        return "{\"sceneList\":[{\"action\":\"chat.v_play\",\"executable\":\"0\",\"screenLock\":\"1\","
                + "\"nlg\":\"{\\\"asr\\\":\\\"" + asr + "\\\"}\",\"slot\":{\"skill_category\":\"chinese_puzzle\"},"
                + "\"display\":\"{\\\"content\\\":[{\\\"nlgText\\\":\\\"" + reply + "\\\"}]}\"}]}";
    }

    /** The value once it is there (not null, not false), waiting up to 30 s. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        T result = value.get();
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            result = value.get();
        }
        return result;
    }

    /** The next started activity if it has this action or class name, else null. */
    static Intent started(Application app, String actionOrClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !(actionOrClass.equals(intent.getAction()) || intent.getComponent() != null
                && actionOrClass.equals(intent.getComponent().getClassName()))) {
            return null;
        }
        return intent;
    }

    /** The texts the page's answer list shows, as the page lays it out. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void typedVPlayQueryOpensThePageThatStaysAndShowsEachAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Privacy.agree(null);
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("play the idiom game", idiomAnswer("start the idiom game", "Start: one stroke of luck"));
        nlu.answer("luck of the draw", idiomAnswer("luck of the draw", "Well done: draw a blank"));
        nlu.answer("blank cheque", idiomAnswer("blank cheque", "Well done: cheque mate"));

        Windows.type("play the idiom game");
        Intent started = waitFor(() -> started(app, "vivo.intent.action.CHAT_V_PLAY"));
        assertNotNull(started);
        assertEquals("start the idiom game", started.getStringExtra("originQuery"));
        ChatVPlayActivity activity = Robolectric.buildActivity(ChatVPlayActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.chat_game_chinese_puzzle),
                ((TextView) activity.findViewById(R.id.chat_full_title)).getText().toString());
        View content = activity.findViewById(R.id.chat_content_rv);

        // The user's answers, sent as the page sends them: each reply shows, and the page stays.
        EventDispatcher.getInstance().sendCommand("luck of the draw", true);
        assertTrue(waitFor(() -> shownTexts(content).contains("Well done: draw a blank")));
        EventDispatcher.getInstance().sendCommand("blank cheque", true);
        assertTrue(waitFor(() -> shownTexts(content).contains("Well done: cheque mate")));
        assertFalse(activity.isFinishing());
        assertTrue(shownTexts(content).contains("Well done: draw a blank"));
    }
}
