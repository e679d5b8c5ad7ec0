package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, idle to bonus.
 */
public class IdleBonusHandler extends StateChainHandler {

    public IdleBonusHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_IDLE, STATE_BONUS);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchStop(isDispatchAll);
    }
}
