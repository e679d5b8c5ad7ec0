package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, recording to idle without animation.
 */
public class RecordingDirectToIdleHandler extends StateChainHandler {

    public RecordingDirectToIdleHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_RECORDING, STATE_IDLE) && isDirect(isDispatchAll);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchSuspend(isDispatchAll);
    }
}
