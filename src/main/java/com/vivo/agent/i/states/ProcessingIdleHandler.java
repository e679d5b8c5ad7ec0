package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, processing to idle, animated.
 */
public class ProcessingIdleHandler extends StateChainHandler {

    public ProcessingIdleHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_PROCESSING, STATE_IDLE) && !isDirect(isDispatchAll);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchReset(isDispatchAll);
    }
}
