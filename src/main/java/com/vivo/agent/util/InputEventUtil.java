package com.vivo.agent.util;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Injects key presses and taps as if the user made them. Injection blocks until the event is
 * handled, so call it off the main thread. A failure (no permission to inject) is logged.
 */
public class InputEventUtil {
    private static final String TAG = "InputEventUtil";

    public static void sendKeyEvent(int keyCode) {
        try {
            new Instrumentation().sendKeyDownUpSync(keyCode);
        } catch (Exception e) {
            LogUtils2.e(TAG, "sendKeyEvent " + keyCode + " failed: " + e);
        }
    }

    /** A tap at (x, y); displayId -1 is the default display. */
    public static void sendTap(float x, float y, int displayId) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        try {
            if (displayId >= 0) {
                MotionEvent.class.getMethod("setDisplayId", int.class).invoke(down, displayId);
                MotionEvent.class.getMethod("setDisplayId", int.class).invoke(up, displayId);
            }
            Instrumentation instrumentation = new Instrumentation();
            instrumentation.sendPointerSync(down);
            instrumentation.sendPointerSync(up);
        } catch (Exception e) {
            LogUtils2.e(TAG, "sendTap failed: " + e);
        } finally {
            down.recycle();
            up.recycle();
        }
    }
}
