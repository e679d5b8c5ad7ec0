package com.vivo.agent.specialanimation.rainanimation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.vivo.agent.AgentService;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.floatwindow.view.floatwindows.KeyBoardWindowView;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.testing.AgentStart;
import com.vivo.agent.testing.Windows;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import standin.NluService;

/**
 * Easter-egg effects: the chat topic's atmosphere image rains as float view type 2, and the
 * image stays usable for the topic's next toggle after the rain has ended; the user's trigger word
 * (the scene's "asr") rains, a time word only on its dates.
 */
@RunWith(RobolectricTestRunner.class)
public class RainWinContainerTest {

    @Test
    public void theTopicImageRainsAgainAfterTheFirstRainEnded() {
        ShadowChoreographer.setPaused(true);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bitmap", image);

        FloatViewManager.getInstance().showFloatView(FloatViewManager.TYPE_RAIN_ANIMATION, params);
        // Frames run only as the clock moves, one at least per step.
        for (int step = 0; step < 80; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(Windows.find(RainView.class));
        assertFalse(image.isRecycled());

        FloatViewManager.getInstance().showFloatView(FloatViewManager.TYPE_RAIN_ANIMATION, params);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(Windows.find(RainView.class));
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_RAIN_ANIMATION);
        assertNull(Windows.find(RainView.class));
    }

    private static void say(String words) {
        Map<String, String> extra = new HashMap<>();
        extra.put("asr", words);
        SceneItem scene = new SceneItem("chat.greeting", "0", "1", "{\"text\":\"Hello\"}", null, extra,
                new HashMap<>());
        IntentParserManager.getInstance().onPayloadEvent(
                new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aTriggerWordRainsAndATimeWordOnlyOnItsDates() {
        ShadowChoreographer.setPaused(true);
        // Valentine's day rains only on 2027-02-14.
        boolean valentines = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()).equals("20270214");
        say("valentines day");
        assertEquals(valentines, Windows.find(RainView.class) != null);
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_RAIN_ANIMATION);

        say("hello there");
        assertNull(Windows.find(RainView.class));
        say("apple");
        assertNotNull(Windows.find(RainView.class));
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_RAIN_ANIMATION);
    }

    private static void type(String words, NluService nlu) throws InterruptedException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("showKeyboard", "false");
        params.put("text", words);
        FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
        shadowOf(Looper.getMainLooper()).idle();
        Windows.added(KeyBoardWindowView.class).findViewById(R.id.send_edit_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The engine has shown the words (or not) by the time NLU has them.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!nlu.getQueries().contains(words) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the app's start: a typed query rains only when its words are rain words. */
    @Test
    public void aTypedQueryRainsOnlyForRainWords() throws Exception {
        NluService nlu = TypedQueries.bindNlu();
        ServiceController<AgentService> agent = AgentStart.start();
        type("broccoli", nlu);
        assertEquals(Collections.singletonList("broccoli"), nlu.getQueries());
        assertNull(Windows.find(RainView.class));
        // The rain's frames wait, so it stays on screen.
        ShadowChoreographer.setPaused(true);
        type("merry christmas", nlu);
        assertNotNull(Windows.find(RainView.class));
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_RAIN_ANIMATION);
        agent.destroy();
    }
}
