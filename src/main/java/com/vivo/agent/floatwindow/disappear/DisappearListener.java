package com.vivo.agent.floatwindow.disappear;

/**
 * A window that handles the disappear timers of MinFloatDisappearEngine itself.
 */
public interface DisappearListener {
    void onTimerStarted(int delayMillis, int reason, boolean afterTts);

    void onTimerStopped(int reason);

    void onDisappearScheduled(int delayMillis, boolean afterTts);

    void onDisappearCancelled();
}
