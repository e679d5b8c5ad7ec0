package com.vivo.agent.base.business.recordview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The idle-animation surface under the name the chat pages use: starting the animation starts
 * the frame loop, and reloading draws the current frame again.
 */
public class RecycleSurfaceView extends IdleSurfaceView {

    public RecycleSurfaceView(Context context) {
        super(context);
    }

    public RecycleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        startRendering();
    }

    public void reloadCurrentFrame() {
        drawAnimationFrame();
    }
}
