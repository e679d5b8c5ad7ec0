// Stand-in for the vendor network-session SDK (not served); a plain holder of one session's values.
package com.vivo.f.model;

public class SessionInfo2 {
    private String data;
    private long errorCode;
    private String errorMessage;
    private int requestId;
    private String requestName;
    private String requestTag;
    private String requestUrl;
    private int retryCount;
    private int status;
    private long timeout;

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
