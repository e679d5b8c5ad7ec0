/*
 * Play-once frame view built on the app context: it loads type-7 file-path frames at 32 ms per
 * tick, forces non-repeat on every start, and stops playback on destroy.
 */
package com.vivo.agent.specialanimation.frameanimation.view;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;

public class FrameView extends FrameSurfaceView {

    public FrameView(String resFilePath, OnAnimationEndListener animationEndListener) {
        super(AgentApplication.getContext());
        initAnimation(7, 32, resFilePath, animationEndListener);
    }

    @Override
    public void destroy() {
        LogUtils2.i("FrameView", "destroy");
        super.destroy();
        stopAnimation();
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        // Turned off after every start, so frames play once and the end listener can fire.
        setRepeat(false);
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
    }
}
