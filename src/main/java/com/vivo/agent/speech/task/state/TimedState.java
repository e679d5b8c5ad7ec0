/*
 * Records a task's start as epoch milliseconds, -1 meaning not started.
 */
package com.vivo.agent.speech.task.state;

public class TimedState {

    // task开始时间，未开始时为-1
    private long startTime = -1;

    public void markStarted() {
        startTime = System.currentTimeMillis();
    }

    public void reset() {
        startTime = -1;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Any positive time counts as started, so the -1 set by reset reads as not started.
     */
    public boolean isStarted() {
        return startTime > 0;
    }

}
