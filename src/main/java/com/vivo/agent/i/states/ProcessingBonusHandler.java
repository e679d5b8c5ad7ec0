package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, bonus asked while processing: the view resets to idle.
 */
public class ProcessingBonusHandler extends StateChainHandler {

    public ProcessingBonusHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_PROCESSING, STATE_BONUS);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchPause(isDispatchAll);
    }
}
