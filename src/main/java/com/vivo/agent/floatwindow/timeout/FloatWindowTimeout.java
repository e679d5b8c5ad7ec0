package com.vivo.agent.floatwindow.timeout;

import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;

/**
 * The inactivity timeout of the float window; the timer is the one of MinFloatDisappearEngine.
 */
public class FloatWindowTimeout {
    private static final FloatWindowTimeout INSTANCE = new FloatWindowTimeout();

    public static FloatWindowTimeout getInstance() {
        return INSTANCE;
    }

    public void startTimeout(int delayMillis, int reason, boolean afterTts) {
        MinFloatDisappearEngine.getInstance().startTimer(delayMillis, reason, afterTts);
    }
}
