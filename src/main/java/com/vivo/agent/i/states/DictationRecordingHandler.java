package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Dictation mode, recording starts.
 */
public class DictationRecordingHandler extends StateChainHandler {

    public DictationRecordingHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return MODE_DICTATION.equals(mode) && STATE_RECORDING.equals(nextState);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchPrepare(isDispatchAll);
    }
}
