/*
 * Timer contract that the media service drives: start on playing, stop with one of the reason
 * codes below, adjust to a time with an optional delay, and re-report the time.
 */
package com.vivo.agent.service.mediasession;

public abstract class TimerController {
    public static final int STOP_TIMER_REASON_PAUSE = 1;
    public static final int STOP_TIMER_REASON_STOP = 2;
    public static final int STOP_TIMER_REASON_ERROR = 3;
    public static final int STOP_TIMER_REASON_CLEAR = 4;
    public static final int STOP_TIMER_REASON_DESTROY = 5;

    public abstract void startTimer();
    public abstract void stopTimer(int action);

    public abstract void adjustTimer(long time, long delay);

    public abstract void updateTime();
}
