package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Dictation mode, back to idle.
 */
public class DictationIdleHandler extends StateChainHandler {

    public DictationIdleHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return MODE_DICTATION.equals(mode) && STATE_IDLE.equals(nextState);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchStart(isDispatchAll);
    }
}
