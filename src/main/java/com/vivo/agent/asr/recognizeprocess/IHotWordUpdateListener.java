package com.vivo.agent.asr.recognizeprocess;

public interface IHotWordUpdateListener {

    void onUpdateSuccess();

    void onUpdateFailed(int errorId, String msg);
}
