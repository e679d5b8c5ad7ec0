package com.vivo.agent.speech;

import java.util.Map;

/**
 * Parameters of one recognition request: session id, NLU slots, the sender that started it, extra
 * parameters and whether a running recognition is cancelled first.
 */
public class RecognizeParam {

    private int sessionID;
    private Map<String, String> slot;
    private int senderType;
    private boolean cancelBeforeRecognize;
    private Map extParam;

    public RecognizeParam(int sessionID, Map<String, String> slot) {
        this.sessionID = sessionID;
        this.slot = slot;
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public Map<String, String> getSlot() {
        return slot;
    }

    public void setSlot(Map<String, String> slot) {
        this.slot = slot;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public boolean isCancelBeforeRecognize() {
        return cancelBeforeRecognize;
    }

    public void setCancelBeforeRecognize(boolean cancelBeforeRecognize) {
        this.cancelBeforeRecognize = cancelBeforeRecognize;
    }

    public Map getExtParam() {
        return extParam;
    }

    public void setExtParam(Map extParam) {
        this.extParam = extParam;
    }

    @Override
    public String toString() {
        return "RecognizeParam{sessionID=" + sessionID + ", senderType=" + senderType
                + ", cancelBeforeRecognize=" + cancelBeforeRecognize + ", slot=" + slot + "}";
    }
}
