package com.vivo.speechsdk.module.api.session;

/**
 * What an engine init reports to the session manager: business, engine type, module and timing.
 */
public class EngineInfo {
    public String bizName;
    public int ent;
    public String mdName;
    public String mdVersion;
    public String mPkg;
    public long initStartTime;
    public long initEndTime;
    public int errorCode;
}
