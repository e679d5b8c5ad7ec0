package com.vivo.agent.i.modes;

import com.vivo.agent.recordstate.ModeCallback;

public class DictationToNormalHandler extends ModeChainHandler {

    public DictationToNormalHandler(ModeChainHandler next, ModeCallback callback) {
        super(next, callback);
    }

    @Override
    protected boolean canHandle(String preMode, String nextMode) {
        return MODE_DICTATION.equals(preMode) && MODE_NORMAL.equals(nextMode);
    }

    @Override
    protected void handle(boolean isDispatchAll) {
        callback.onRecordStop(isDispatchAll);
    }
}
