/*
 * Holds one stored single event and reports type "single". It carries a file path, url, params as
 * one string, file id, start time, retry count and delay time. The no-arg constructor gives each
 * new record a fresh rid from EventUtil.generateUuid, while the String constructor keeps a rid the
 * caller already has.
 */
package com.vivo.vcodeimpl.db.single;

import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.util.EventUtil;

public class SingleDbEntity extends DbEntity {
    /**
     * Protected rather than private, so subclasses can read and set it directly.
     */
    protected String filePath;
    private String url;
    private String params;
    private String fileId;
    /**
     * Kept apart from the inherited eventTime; setEventTime never writes this field.
     */
    private long startTime;
    private int retryTimes;
    private long delayTime;

    public SingleDbEntity() {
        super();
        this.rid = EventUtil.generateUuid();
    }

    public SingleDbEntity(String rid) {
        super();
        this.rid = rid;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }

    /**
     * The parameter is named startTime, but the value goes to the inherited eventTime field, not
     * to the startTime field.
     */
    @Override
    public void setEventTime(long startTime) {
        this.eventTime = startTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The delay accessors are named getDelayTime2 and setDelayTime2; they read and write the
     * delayTime field.
     */
    public long getDelayTime2() {
        return delayTime;
    }

    public void setDelayTime2(long delayTime) {
        this.delayTime = delayTime;
    }

    @Override
    public String getType() {
        return "single";
    }


}
