package com.vivo.agent.i.modes;

import com.vivo.agent.recordstate.ModeCallback;

public class NormalToDictationHandler extends ModeChainHandler {

    public NormalToDictationHandler(ModeChainHandler next, ModeCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String preMode, String nextMode) {
        return MODE_NORMAL.equals(preMode) && MODE_DICTATION.equals(nextMode);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.onRecordStart(isDispatchAll);
    }
}
