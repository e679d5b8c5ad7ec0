package com.vivo.agent.floatwindow.view.floatwindows;

import static com.vivo.agent.testing.SpeechStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.SpeechStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.NluService;

/**
 * The keyboard window: opened through FloatViewManager with a text, it shows the text in
 * its edit field; the send button hands the typed query to the speech engine as source 35; the agent
 * service sends it to NLU (the AI service's, bound as the program binds it) and the answer runs. An
 * empty query is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyBoardWindowViewTest {

    private final List<RecognizeRequestEvent> requests = new ArrayList<>();

    @Subscribe
    public void onRecognizeRequest(RecognizeRequestEvent event) {
        requests.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aTypedQueryIsShownAndSentAsAKeyboardCommand() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("weather in Paris", "{\"sceneList\":[{\"action\":\"setting.date_format\",\"executable\":\"0\","
                + "\"screenLock\":\"1\",\"slot\":{\"date_format\":\"24\"}}]}");
        ServiceController<AgentService> agent = AgentStart.start();
        EventBus.getDefault().register(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("showKeyboard", "false");
        params.put("text", "  weather in Paris ");
        FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
        shadowOf(Looper.getMainLooper()).idle();

        KeyBoardWindowView window = Windows.added(KeyBoardWindowView.class);
        assertTrue(window.isShowing());
        EditText edit = window.findViewById(R.id.edit_content);
        assertEquals("  weather in Paris ", edit.getText().toString());

        window.findViewById(R.id.send_edit_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(1, requests.size());
        assertEquals("weather in Paris", requests.get(0).getCommand());
        assertEquals(35, requests.get(0).getQuerySource());
        assertEquals("", edit.getText().toString());

        // The agent service hands it to NLU, and the answer runs.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        waitFor(() -> "24".equals(Settings.System.getString(resolver, "time_12_24")));
        assertEquals(Collections.singletonList("weather in Paris"), nlu.getQueries());
        assertEquals("24", Settings.System.getString(resolver, "time_12_24"));

        // An empty query is not sent.
        edit.setText("   ");
        window.findViewById(R.id.send_edit_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, nlu.getQueries().size());
        agent.destroy();
    }

    /** A second tap on send within the 500 ms before the query goes sends nothing more. */
    @Test
    public void aSecondTapOnSendWithin500MsDoesNotSendTheQueryAgain() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("weather in Paris", dateFormatAnswer("24"));
        ServiceController<AgentService> agent = AgentStart.start();
        // The keyboard window an earlier case left open is closed first, so this one opens anew.
        HashMap<String, Object> params = new HashMap<>();
        params.put("isWithAnim", false);
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_KEYBOARD, params);
        params.put("showKeyboard", "false");
        params.put("text", "weather in Paris");
        FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
        shadowOf(Looper.getMainLooper()).idle();
        View send = Windows.added(KeyBoardWindowView.class).findViewById(R.id.send_edit_content);

        send.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        send.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        waitFor(() -> "24".equals(Settings.System.getString(resolver, "time_12_24")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("weather in Paris"), nlu.getQueries());
        agent.destroy();
    }

    private static String dateFormatAnswer(String format) {
        return "{\"sessionId\":\"s-" + format + "\",\"sceneList\":[{\"action\":\"setting.date_format\","
                + "\"executable\":\"0\",\"screenLock\":\"1\",\"nlg\":\"{\\\"text\\\":\\\"Done " + format + "\\\"}\","
                + "\"slot\":{\"date_format\":\"" + format + "\"}}]}";
    }

    /** The first query typed after a spoken one shows its answer card in the window. */
    @Test
    public void theFirstTypedQueryAfterASpokenOneShowsItsAnswerInTheWindow() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        nlu.answer("use the 12 hour clock", dateFormatAnswer("12"));
        try (SpeechStart speech = SpeechStart.start()) {
            speech.asr.answerAfter(32_000).answer("use the 24 hour clock").nlu(dateFormatAnswer("24"));
            speech.agent.get().onStartCommand(new Intent("com.vivo.agent.action.wakeup_by_voice"), 0, 1);
            waitFor(() -> Windows.find(MinFloatWindowView.class) != null);
            MinFloatWindowView window = Windows.added(MinFloatWindowView.class);
            waitFor(() -> shownTexts(window).contains("Done 24") && speech.statuses.contains(31));
            assertTrue(shownTexts(window).toString(), shownTexts(window).contains("Done 24"));

            HashMap<String, Object> params = new HashMap<>();
            params.put("showKeyboard", "false");
            params.put("text", "use the 12 hour clock");
            FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
            shadowOf(Looper.getMainLooper()).idle();
            Windows.added(KeyBoardWindowView.class).findViewById(R.id.send_edit_content).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            waitFor(() -> shownTexts(window).contains("Done 12"));
            assertTrue(FloatWindowManager.getInstance().isMinFloatViewAttached());
            assertTrue(shownTexts(window).toString(), shownTexts(window).contains("Done 12"));
            // The spoken query was understood by the speech server only.
            assertEquals(Collections.singletonList("use the 12 hour clock"), nlu.getQueries());
        }
    }

    private static List<String> shownTexts(View view) {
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
}
