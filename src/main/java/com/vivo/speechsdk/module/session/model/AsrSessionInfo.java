package com.vivo.speechsdk.module.session.model;

import android.os.Bundle;

import com.vivo.speechsdk.b.filestore.AbsFileStore;
import com.vivo.speechsdk.module.api.session.EngineInfo;
import com.vivo.speechsdk.module.api.session.HotwordInfo;

/**
 * Record of one ASR session kept by the session manager: times in ms (0 = not reached), codes and
 * the debug dump stores.
 */
public class AsrSessionInfo {
    public String uuid;
    public String sid;
    public String audioFileName;
    public Bundle params = new Bundle();
    public Bundle requestParams;
    public EngineInfo engineInfo;
    public HotwordInfo hotwordInfo;
    public boolean streamingMode;
    public boolean isLasr;
    public int asrMode;
    public Object result;
    public String resultText;
    public boolean isLastResult;
    public boolean lastResultReceived;
    public int reuseConn;
    public int switchOpportunity;
    public int stopType;
    public int endReasonCode;
    public int errorCode;
    public int errorFlag;
    public int errorReason;
    public int finishCode;
    public int cloudVad;
    public int cloudVadFlag;
    public long startTime;
    public long endTime;
    public long finishTime;
    public long recordStartTime;
    public long recordEndTime;
    public long speechBeginTime;
    public long speechStartTime;
    public long speechEndTime;
    public long firstResultTime;
    public long firstTextTime;
    public long lastResultTime;
    public long lastTextTime;
    public long localVadTime;
    public long cloudVadTime;
    public long voiceEndTime;
    public long userStopTime;
    public long stopRequestTime;
    public long nluStartTime;
    public long nluEndTime;
    public AbsFileStore pcmStore;
    public AbsFileStore vadStore;
    public AbsFileStore opusStore;
}
