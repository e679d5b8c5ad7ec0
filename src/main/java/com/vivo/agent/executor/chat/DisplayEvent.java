package com.vivo.agent.executor.chat;

/**
 * Posted on the EventBus when the result display changes state (1: the result of a command has
 * been shown in full), for the chat and playground screens.
 */
public class DisplayEvent {
    private final int state;

    public DisplayEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "DisplayEvent{state=" + state + "}";
    }
}
