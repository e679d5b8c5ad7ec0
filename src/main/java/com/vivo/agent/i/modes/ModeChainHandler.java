package com.vivo.agent.i.modes;

import com.vivo.agent.recordstate.ModeCallback;

/**
 * One link of the mode change chain: handles the change it matches, else passes it on.
 */
public abstract class ModeChainHandler {

    protected static final String MODE_NORMAL = "mode_normal";
    protected static final String MODE_DICTATION = "mode_dictation";

    private final ModeChainHandler next;
    protected final ModeCallback callback;

    public ModeChainHandler(ModeChainHandler next, ModeCallback callback) {
        this.next = next;
        this.callback = callback;
    }

    public void handleModeChange(String preMode, String nextMode, boolean isDispatchAll) {
        if (canHandle(preMode, nextMode)) {
            handle(isDispatchAll);
        } else if (next != null) {
            next.handleModeChange(preMode, nextMode, isDispatchAll);
        }
    }

    protected abstract boolean canHandle(String preMode, String nextMode);

    protected abstract void handle(boolean isDispatchAll);
}
