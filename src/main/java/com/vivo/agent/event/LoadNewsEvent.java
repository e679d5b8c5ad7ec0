package com.vivo.agent.event;

/**
 * An EventBus message from the news card asking for another news group: 12 the next group,
 * 13 the previous one.
 */
public class LoadNewsEvent {
    private final int type;

    public LoadNewsEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
