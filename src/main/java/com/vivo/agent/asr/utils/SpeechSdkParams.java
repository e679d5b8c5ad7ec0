package com.vivo.agent.asr.utils;

/**
 * Device and app identity plus network settings the speech SDK is initialised with.
 */
public class SpeechSdkParams {
    public String vaid;
    public String onlyId;
    public String newAppId;
    public String property;
    public String productName;
    public String productVersion;
    public String versionCode;
    public String pkgName;
    public String businessName;
    public boolean isNetEnable;
    public long connPoolKeepTime;
    public long intervalTime;

    @Override
    public String toString() {
        return "SpeechSdkParams{property=" + property + ", productName=" + productName
                + ", productVersion=" + productVersion + ", versionCode=" + versionCode
                + ", pkgName=" + pkgName + ", businessName=" + businessName
                + ", isNetEnable=" + isNetEnable + ", connPoolKeepTime=" + connPoolKeepTime
                + ", intervalTime=" + intervalTime + "}";
    }
}
