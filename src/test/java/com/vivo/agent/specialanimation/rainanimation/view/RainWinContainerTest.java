package com.vivo.agent.specialanimation.rainanimation.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.testing.Windows;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Job 55, easter-egg effects: the chat topic's atmosphere image rains as float view type 2, and the
 * image stays usable for the topic's next toggle after the rain has ended.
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
}
