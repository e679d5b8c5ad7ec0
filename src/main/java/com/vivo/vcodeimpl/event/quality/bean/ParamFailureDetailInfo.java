package com.vivo.vcodeimpl.event.quality.bean;

/**
 * One kind of parameter failure and how often it happened: code, event id, parameter (and an
 * optional detail).
 */
public class ParamFailureDetailInfo {
    private String code;
    private String eventId;
    private String param;
    private String detail;
    private long count;

    public ParamFailureDetailInfo(String code, String eventId, String param, long count) {
        this(code, eventId, param, null, count);
    }

    public ParamFailureDetailInfo(String code, String eventId, String param, String detail, long count) {
        this.code = code;
        this.eventId = eventId;
        this.param = param;
        this.detail = detail;
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public String getEventId() {
        return eventId;
    }

    public String getParam() {
        return param;
    }

    public String getDetail() {
        return detail;
    }

    public long getCount() {
        return count;
    }
}
