package com.vivo.agent.executor.chat;

/**
 * Posted on the EventBus for the chat screens (event type 1: every answer of the turn has been
 * shown).
 */
public class ChatEvent {
    private final int eventType;

    public ChatEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
