/*
 * Attaches a window-insets animation callback to a view that forwards only events whose animation
 * type overlaps a given inset type mask; setImeAnimationCallback presets that mask to the IME
 * type.
 */
package com.vivo.agent.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public class InsetsAnimationUtils {

    public static void setImeAnimationCallback(View view, final WindowInsetsAnimationCompat.Callback callback) {
        setInsetsAnimationCallback(view, WindowInsetsCompat.Type.ime(), callback);
    }

    /**
     * A null view or callback does nothing. The wrapper uses DISPATCH_MODE_STOP, so dispatch does
     * not continue to the view's children, and it replaces any insets animation callback already
     * set on the view. onPrepare is not forwarded to the given callback.
     */
    public static void setInsetsAnimationCallback(View view, int typeMask, final WindowInsetsAnimationCompat.Callback callback) {
        if (view == null || callback == null) {
            return;
        }

        ViewCompat.setWindowInsetsAnimationCallback(view, new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
            @NonNull
            @Override
            public WindowInsetsAnimationCompat.BoundsCompat onStart(@NonNull WindowInsetsAnimationCompat animation, @NonNull WindowInsetsAnimationCompat.BoundsCompat bounds) {
                LogUtils2.i("ViewInsetsCompat", "onStart, animation typeMask: " + animation.getTypeMask() + ", params typeMask: " + typeMask);
                // Matching is a bitwise AND, so an ime mask matches an animation typed ime |
                // systemBars. Bounds come back unchanged whatever the wrapped callback returns.
                if ((animation.getTypeMask() & typeMask) != 0) {
                    callback.onStart(animation, bounds);
                }
                return super.onStart(animation, bounds);
            }

            @NonNull
            @Override
            public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                WindowInsetsAnimationCompat imeAnim = null;
                for (WindowInsetsAnimationCompat animation : runningAnimations) {
                    if ((animation.getTypeMask() & typeMask) != 0) {
                        imeAnim = animation;
                        break;
                    }
                }
                // Forwards when any running animation matches; the wrapped callback's returned
                // insets are ignored and the incoming insets are returned.
                if (imeAnim != null) {
                    callback.onProgress(insets, runningAnimations);
                }
                return insets;
            }

            @Override
            public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
                LogUtils2.i("ViewInsetsCompat", "onEnd, animation typeMask: " + animation.getTypeMask() + ", params typeMask: " + typeMask);
                if ((animation.getTypeMask() & typeMask) != 0) {
                    callback.onEnd(animation);
                }
            }
        });
    }
}
