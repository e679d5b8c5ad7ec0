package com.vivo.agent.specialanimation.frameanimation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.testing.Windows;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Easter-egg effects: a trigger word whose answer (the scene's extra info) names a frame
 * animation (type 2) plays the animation's frames over the float window, from the frames already
 * downloaded for that word.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameWinContainerTest {

    @Test
    public void aTriggerWordPlaysItsFramesOverTheFloatWindow() throws Exception {
        File frames = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fireworks-7");
        assertTrue(frames.mkdirs());
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(frames, "1.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FloatWindowManager.getInstance().createFloatWindowView(-1, new AskCardData("fireworks"));
        shadowOf(Looper.getMainLooper()).idle();

        // The answer to the trigger word names its frame animation in the scene's extra info.
        Map<String, String> egg = new HashMap<>();
        egg.put("type", "2");
        egg.put("asr", "fireworks");
        egg.put("intentAttrId", "7");
        SceneItem scene = new SceneItem("chat.greeting", "0", "1", "{\"text\":\"Happy new year\"}", null, egg,
                new HashMap<>());
        IntentParserManager.getInstance().onPayloadEvent(
                new PayloadDispatcherEvent(new VerticalsPayload(Collections.singletonList(scene))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        FrameWindowView window = Windows.added(FrameWindowView.class);
        ViewGroup container = window.findViewById(R.id.frame_animation_layout);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof FrameView);
        assertTrue(FloatViewManager.getInstance().isShowing(FloatViewManager.TYPE_FRAME_ANIMATION, null));
    }
}
