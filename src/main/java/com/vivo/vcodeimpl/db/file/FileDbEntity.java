/*
 * Holds one stored file event: on top of DbEntity it adds a file id, a retry count, a url and a
 * string-to-string params map. getType returns "file", so shared storage code can tell it apart
 * from other entity kinds.
 */
package com.vivo.vcodeimpl.db.file;

import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.Map;

public class FileDbEntity extends DbEntity {
    private String fileId;
    private int retryTimes;
    private String url;
    private Map<String, String> params;

    public FileDbEntity() {
    }

    /**
     * This constructor takes a record id the caller already has; the no-arg constructor leaves rid
     * unset.
     */
    public FileDbEntity(String rid) {
        super();
        this.rid = rid;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // The label for eventTime is startTime, and params is printed through the map's own
        // toString under the label mParams.
        return StringUtil.concat("FileDbEntity{",
                "id=", id,
                ", moduleId='", moduleId,
                ", eventId='", eventId,
                ", startTime='", eventTime,
                ", fileId=", fileId,
                ", retryTimes=", retryTimes,
                ", url=", url,
                ", mParams =", params,
                '}');
    }

    @Override
    public String getType() {
        return "file";
    }

}
