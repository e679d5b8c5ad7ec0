package com.vivo.agent.event;

import java.util.Map;

/**
 * A user action on a card that goes to the server as a new turn: the action's intent (for
 * example "client.select_list" or "client.confirm"), the NLU slots of the card it answers, the
 * text slots standing for what the user "said" (asr text), and the chosen content (a row number,
 * "1" confirm, "0" cancel). flag and state are extra markers some callers pass.
 */
public class PayloadCreateEvent {
    private final String action;
    private final Map<String, ?> slot;
    private final Map<String, ?> asrText;
    private final String content;
    private final String flag;
    private final String state;
    /** "1" when the choice was made on the lock screen, as the card's command was. */
    private String screenLock;

    public PayloadCreateEvent(String action, Map<String, ?> slot, Map<String, ?> asrText, String content) {
        this(action, slot, asrText, content, null, null);
    }

    public PayloadCreateEvent(String action, Map<String, ?> slot, Map<String, ?> asrText, String content, String flag) {
        this(action, slot, asrText, content, flag, null);
    }

    public PayloadCreateEvent(String action, Map<String, ?> slot, Map<String, ?> asrText, String content,
            String flag, String state) {
        this.action = action;
        this.slot = slot;
        this.asrText = asrText;
        this.content = content;
        this.flag = flag;
        this.state = state;
    }

    public String getAction() {
        return action;
    }

    public Map<String, ?> getSlot() {
        return slot;
    }

    public Map<String, ?> getAsrText() {
        return asrText;
    }

    public String getContent() {
        return content;
    }

    public String getFlag() {
        return flag;
    }

    public String getState() {
        return state;
    }

    public String getScreenLock() {
        return screenLock;
    }

    public void setScreenLock(String screenLock) {
        this.screenLock = screenLock;
    }

    @Override
    public String toString() {
        return "PayloadCreateEvent{action=" + action + ", content=" + content + ", slot=" + slot + "}";
    }
}
