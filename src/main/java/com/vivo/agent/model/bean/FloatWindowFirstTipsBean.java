package com.vivo.agent.model.bean;

import java.util.List;

/**
 * Configured first tips of the float window: the tips shown between startTime and endTime
 * (epoch millis) during the hours startHour to endHour (both included).
 */
public class FloatWindowFirstTipsBean {
    private long startTime;
    private long endTime;
    private int startHour;
    private int endHour;
    private List<String> content;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public List<String> getContent() {
        return content;
    }
}
