/*
 * Reaches hidden SurfaceControl screenshot methods by reflection and picks their signatures by SDK
 * level, with Q and later on one side and earlier releases on the other. Every method logs and
 * returns null on any reflective failure, so callers must handle null. screenshot captures without
 * a display token. screenshotForDisplay first gets a token, from a physical display id on Q and
 * later or a built-in display id before that, and then invokes a token-based capture.
 */
package com.vivo.agent.base.util.screenshot;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.SurfaceControl;

import com.vivo.agent.base.util.LogUtils;

import java.lang.reflect.Method;

class SurfaceControlCompat {

    /**
     * Q and later use the five-argument form with the secure flag false. Earlier releases use a
     * form with two extra int arguments, passed as 0 and 220990, the same pair
     * screenshotForDisplay uses.
     */
    static Bitmap screenshot(Rect sourceCrop, int width, int height, int rotation) {
        Boolean isSecure = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
                Method m = SurfaceControl.class.getDeclaredMethod("screenshot", Rect.class, int.class, int.class, boolean.class, int.class);
                if (m != null) {
                    m.setAccessible(true);
                    return (Bitmap)m.invoke(null, sourceCrop, width, height, isSecure, rotation);
                }
            } catch (Exception e) {
                LogUtils.error("SurfaceControlCompat", "screenshot ERROR " +e.getMessage());
            }
        } else {
            try {
                Method m = SurfaceControl.class.getDeclaredMethod("screenshot", Rect.class, int.class, int.class,int.class, int.class, boolean.class, int.class);
                if (m != null) {
                    m.setAccessible(true);
                    return (Bitmap)m.invoke(null, sourceCrop, width, height,0, 220990, isSecure, rotation);
                }
            } catch (Exception e) {
                LogUtils.error("SurfaceControlCompat", "screenshot ERROR " +e.getMessage());
            }
        }
        return null;
    }

    /**
     * Before Q the long id is narrowed to int with a cast.
     */
    static Bitmap screenshotForDisplay(long displayId, Rect sourceCrop, int width, int height, int rotation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return screenshotForBackScreen(displayId, sourceCrop, width, height, 0, 220990, rotation);
        } else {
            return screenshotBackScreenCompat((int)displayId, sourceCrop, width, height, 0, 220990, false, rotation);
        }
    }

    /**
     * Returns null without attempting a capture if no token is obtained; the trailing String
     * argument is passed as an empty string.
     */
    private static Bitmap screenshotForBackScreen(long displayId, Rect sourceCrop, int width, int height,
                                                  int minLayer, int maxLayer, int rotation) {
        try {
            Method getPhysicalDisplay = SurfaceControl.class.getDeclaredMethod("getPhysicalDisplayToken",long.class);
            IBinder displayToken = null;
            if (getPhysicalDisplay != null) {
                getPhysicalDisplay.setAccessible(true);
                displayToken = (IBinder)getPhysicalDisplay.invoke(null, displayId);
            }
            if (displayToken != null) {
                Method m = SurfaceControl.class.getDeclaredMethod("screenshot", IBinder.class, Rect.class, int.class, int.class, int.class, int.class, boolean.class, int.class,String.class);
                if (m != null) {
                    m.setAccessible(true);
                    return (Bitmap)m.invoke(null, displayToken, sourceCrop, width, height, minLayer, maxLayer, false, rotation, "");
                }
            }
        } catch (Exception e) {
            LogUtils.error("SurfaceControlCompat", "screenshotForBackScreen ERROR " +e);
        }
        return null;
    }

    /**
     * Unlike screenshotForBackScreen, this invokes nativeScreenshot even when the token lookup
     * yielded null.
     */
    private static Bitmap screenshotBackScreenCompat(int displayId, Rect sourceCrop, int width, int height,
                                                         int minLayer, int maxLayer, boolean allLayers, int rotation) {
        try {
            Method getBuiltInDisplay = SurfaceControl.class.getDeclaredMethod("getBuiltInDisplay",int.class);
            IBinder token = null;
            if (getBuiltInDisplay != null) {
                getBuiltInDisplay.setAccessible(true);
                token = (IBinder)getBuiltInDisplay.invoke(null, displayId);
            }
            Method m = SurfaceControl.class.getDeclaredMethod("nativeScreenshot", IBinder.class, Rect.class, int.class, int.class, int.class, int.class, boolean.class, boolean.class, int.class);
            if (m != null) {
                m.setAccessible(true);
                return (Bitmap)m.invoke(null, token, sourceCrop, width, height,minLayer, maxLayer, false, allLayers, rotation);
            }
        } catch (Exception e) {
            LogUtils.error("SurfaceControlCompat", "screenshotBackScreenCompat ERROR " +e.getMessage());
        }
        return null;
    }
}
