package com.vivo.agent.floatwindow.view.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.RecognizeRequestEvent;
import com.vivo.agent.testing.Windows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14, the keyboard window: opened through FloatViewManager with a text, it shows the text in
 * its edit field; the send button hands the typed query to the speech engine as source 35.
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
    public void aTypedQueryIsShownAndSentAsAKeyboardCommand() {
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
    }
}
