package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, idle to recording, animated.
 */
public class IdleRecordingHandler extends StateChainHandler {

    public IdleRecordingHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_IDLE, STATE_RECORDING) && !isDirect(isDispatchAll);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchFinish(isDispatchAll);
    }
}
