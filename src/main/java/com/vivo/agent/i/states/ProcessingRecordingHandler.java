package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, processing back to recording.
 */
public class ProcessingRecordingHandler extends StateChainHandler {

    public ProcessingRecordingHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_PROCESSING, STATE_RECORDING);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchIdle(isDispatchAll);
    }
}
