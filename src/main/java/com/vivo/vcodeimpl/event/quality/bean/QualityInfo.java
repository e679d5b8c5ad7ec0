package com.vivo.vcodeimpl.event.quality.bean;

/**
 * A module's quality counts of one day: traffic, failures by kind, discards, events, uploads,
 * SDK stops and restarts, and the config thresholds in force.
 */
public class QualityInfo {
    private String moduleId;
    private String appModuleId;
    private int alertReason = -1;
    private long currentStorageSum;
    private int delayUploadTime;
    private int triggerUploadSize;
    private int saveNumThreshold;
    private int frequent;
    private long dataThreshold;
    private long wifiThreshold;
    private long fileDataThreshold;
    private long fileWifiThreshold;
    private long uploadSuccessSum;
    private long eventTriggerSum;
    private long fsCum;
    private long fsTd;
    private long threadCount;
    private long stopCount;
    private long restartCount;
    private NetworkUsedInfo wifiUsed = new NetworkUsedInfo();
    private NetworkUsedInfo dataUsed = new NetworkUsedInfo();
    private CountInfo configFailureInfo = new CountInfo();
    private CountInfo moduleFailureInfo = new CountInfo();
    private CountInfo cryptFailureInfo = new CountInfo();
    private CountInfo paramFailureInfo = new CountInfo();
    private CountInfo discardInfo = new CountInfo();
    private CountInfo uploadFailureInfo = new CountInfo();

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getAppModuleId() {
        return appModuleId;
    }

    public void setAppModuleId(String appModuleId) {
        this.appModuleId = appModuleId;
    }

    public int getAlertReason() {
        return alertReason;
    }

    public void setAlertReason(int alertReason) {
        this.alertReason = alertReason;
    }

    public void setCurrentStorageSum(long sum) {
        currentStorageSum = sum;
    }

    public void setDelayUploadTime(int time) {
        delayUploadTime = time;
    }

    public void setTriggerUploadSize(int size) {
        triggerUploadSize = size;
    }

    public void setSaveNumThreshold(int threshold) {
        saveNumThreshold = threshold;
    }

    public void setFrequent(int frequent) {
        this.frequent = frequent;
    }

    public void setDataThreshold(long threshold) {
        dataThreshold = threshold;
    }

    public void setWifiThreshold(long threshold) {
        wifiThreshold = threshold;
    }

    public void setFileDataThreshold(long threshold) {
        fileDataThreshold = threshold;
    }

    public void setFileWifiThreshold(long threshold) {
        fileWifiThreshold = threshold;
    }

    public long getUploadSuccessSum() {
        return uploadSuccessSum;
    }

    public void setUploadSuccessSum(long sum) {
        uploadSuccessSum = sum;
    }

    public void onEventTriggerIncrease() {
        eventTriggerSum++;
    }

    public void onFsCum() {
        fsCum++;
    }

    public void onFsTd() {
        fsTd++;
    }

    public void onThreadCountIncrease() {
        threadCount++;
    }

    public void stopVCode() {
        stopCount++;
    }

    public void reStartVCode() {
        restartCount++;
    }

    public NetworkUsedInfo getWifiUsed() {
        return wifiUsed;
    }

    public NetworkUsedInfo getDataUsed() {
        return dataUsed;
    }

    public CountInfo getConfigFailureInfo() {
        return configFailureInfo;
    }

    public CountInfo getModuleFailureInfo() {
        return moduleFailureInfo;
    }

    public CountInfo getCryptFailureInfo() {
        return cryptFailureInfo;
    }

    public CountInfo getParamFailureInfo() {
        return paramFailureInfo;
    }

    public CountInfo getDiscardInfo() {
        return discardInfo;
    }

    public CountInfo getUploadFailureInfo() {
        return uploadFailureInfo;
    }
}
