package com.vivo.agent.event;

/**
 * EventBus message: a second-level page finished drawing (or its loading ended for another
 * reason, which mAction names, e.g. "recording2Idle"); the float window then hides its loading
 * state. The card counts as loaded unless the page was left before it drew.
 */
public class SecondPageRenderFinshEvent {
    private final String mAction;
    private final boolean cardLoadFinish;

    public SecondPageRenderFinshEvent(String action) {
        this(action, true);
    }

    public SecondPageRenderFinshEvent(String action, boolean cardLoadFinish) {
        this.mAction = action;
        this.cardLoadFinish = cardLoadFinish;
    }

    public String getmAction() {
        return mAction;
    }

    public boolean isCardLoadFinish() {
        return cardLoadFinish;
    }
}
