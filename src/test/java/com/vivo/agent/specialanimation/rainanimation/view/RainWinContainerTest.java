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

/**
 * Job 55, easter-egg effects: the chat topic's atmosphere image rains as float view type 2, and the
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

    private static void type(String words) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("showKeyboard", "false");
        params.put("text", words);
        FloatViewManager.getInstance().show(FloatViewManager.TYPE_KEYBOARD, params);
        shadowOf(Looper.getMainLooper()).idle();
        Windows.added(KeyBoardWindowView.class).findViewById(R.id.send_edit_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** From the app's start: a typed query rains only when its words are rain words. */
    @Test
    public void aTypedQueryRainsOnlyForRainWords() {
        ShadowChoreographer.setPaused(true);
        ServiceController<AgentService> agent = AgentStart.start();
        type("broccoli");
        assertNull(Windows.find(RainView.class));
        type("merry christmas");
        assertNotNull(Windows.find(RainView.class));
        FloatViewManager.getInstance().removeFloatView(FloatViewManager.TYPE_RAIN_ANIMATION);
        agent.destroy();
    }
}
