package com.vivo.agent.i.states;

import com.vivo.agent.recordstate.StateCallback;

/**
 * Normal mode, bonus asked while recording: the view resets to idle.
 */
public class RecordingBonusHandler extends StateChainHandler {

    public RecordingBonusHandler(StateChainHandler next, StateCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String mode, String preState, String nextState, boolean isDispatchAll) {
        return isNormal(mode, preState, nextState, STATE_RECORDING, STATE_BONUS);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.dispatchResume(isDispatchAll);
    }
}
