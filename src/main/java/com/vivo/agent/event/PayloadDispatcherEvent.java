package com.vivo.agent.event;

import com.vivo.aisdk.net.payload.VivoPayload;

/**
 * A payload posted on the EventBus for the executors (IntentExecutor). It is posted sticky, so
 * handle() marks it used and checkValid() is false afterwards: a sticky event delivered again to a
 * new subscriber is not executed twice. mustShow asks for the result to be shown even when the
 * float window would stay hidden; sender names the class that sent it.
 */
public class PayloadDispatcherEvent {

    private final VivoPayload payload;
    private final boolean valid;
    private final boolean mustShow;
    private final Class<?> sender;
    private volatile boolean handled = false;

    public PayloadDispatcherEvent(VivoPayload payload) {
        this(payload, true, false, null);
    }

    public PayloadDispatcherEvent(VivoPayload payload, boolean valid, boolean mustShow) {
        this(payload, valid, mustShow, null);
    }

    public PayloadDispatcherEvent(VivoPayload payload, boolean valid, Class<?> sender) {
        this(payload, valid, false, sender);
    }

    private PayloadDispatcherEvent(VivoPayload payload, boolean valid, boolean mustShow,
                                   Class<?> sender) {
        this.payload = payload;
        this.valid = valid;
        this.mustShow = mustShow;
        this.sender = sender;
    }

    public VivoPayload getPayload() {
        return payload;
    }

    public boolean checkValid() {
        return valid && !handled;
    }

    public void handle() {
        handled = true;
    }

    public boolean isMustShow() {
        return mustShow;
    }

    public Class<?> getSender() {
        return sender;
    }
}
