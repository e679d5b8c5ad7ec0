package com.vivo.agent.base.event;

/**
 * A text posted on the EventBus: recognised text, or a key naming what to do (for example
 * "key_close_world_cup_tips").
 */
public class EventText {
    private final String text;

    public EventText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
