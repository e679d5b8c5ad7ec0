package com.vivo.agent.event.task;

import com.vivo.agent.event.action.RunnableAction;

/**
 * A task bound to one event id, with the action it runs when that event is sent.
 */
public class EventTask extends LaunchTask {
    private final short eventId;

    public EventTask(short eventId, RunnableAction action) {
        this.eventId = eventId;
        addAction(action);
    }

    public short getEventId() {
        return eventId;
    }
}
