package com.vivo.agent.event;

/**
 * Submitted to the speech engine when the user switches to typing: the engine leaves voice
 * input for keyboard input.
 */
public class KeyBoardEnterEvent {
    private final long time = System.currentTimeMillis();

    public long getTime() {
        return time;
    }
}
