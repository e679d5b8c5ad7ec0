package com.vivo.agent.model.carddata;

/**
 * The reply texts of a car key card (its replyText JSON): for the car state (open, close, fail;
 * for a car of type 6 open holds two texts joined by "|") and for a command in progress
 * (processing, success, fail, finished).
 */
public class CarKeyReplayData {
    private String open;
    private String close;
    private String fail;
    private String processing;
    private String success;
    private String finished;

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public String getFail() {
        return fail;
    }

    public String getProcessing() {
        return processing;
    }

    public String getSuccess() {
        return success;
    }

    public String getFinished() {
        return finished;
    }

    @Override
    public String toString() {
        return "CarKeyReplayData{open=" + open + ", close=" + close + ", fail=" + fail + ", processing=" + processing
                + ", success=" + success + ", finished=" + finished + "}";
    }
}
