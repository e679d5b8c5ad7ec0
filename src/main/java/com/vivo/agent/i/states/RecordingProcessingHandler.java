package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, recording to processing.
 */
public class RecordingProcessingHandler extends StateChainHandler {

    public RecordingProcessingHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_RECORDING, STATE_PROCESSING);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchDestroy(isDispatchAll);
    }
}
