/*
 * Holds one trace event: a module id, an event id, a start time, an rid, its params and a second
 * map of pierce params. The constructors copy a non-empty params map into a new HashMap, so later
 * changes to the caller's map do not reach the event. A null or empty map leaves the params null.
 * The setters store what they are given, with no copy and no check.
 */
package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

public class TraceEvent {

    private String mModuleId;
    private String mEventId;
    private Map<String, String> mParams;
    private long mStartTime;

    private String mRid;

    /**
     * No constructor sets these, so they are null until setPierceParams is called.
     */
    private Map<String, String> mPierceParams;

    /**
     * init.
     */
    public TraceEvent() {
        // Only the start time is set; every other field stays null.
        mStartTime = System.currentTimeMillis();
    }

    /**
     * init.
     *
     * @param moduleId  module id
     * @param eventId   event id
     * @param startTime start time
     * @param params    params
     */
    public TraceEvent(String moduleId, String eventId, long startTime, Map<String, String> params) {
        // The delegated constructor sets the start time to now, and the given startTime then
        // replaces it without any range check.
        this(moduleId, eventId, params);
        mStartTime = startTime;
    }

    /**
     * init.
     *
     * @param eventId event Id
     * @param params  event params
     */
    public TraceEvent(String eventId, Map<String, String> params) {
        // The module id is left null.
        this(null, eventId, params);
    }

    /**
     * init.
     *
     * @param moduleId module id
     * @param eventId  event id
     * @param params   event params
     */
    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        assignmentParams(params);
        mStartTime = System.currentTimeMillis();
    }

    private void assignmentParams(Map<String, String> params) {
        // For null or empty input mParams is not assigned and stays null, so getParams returns
        // null rather than an empty map.
        if (params != null && !params.isEmpty()) {
            mParams = new HashMap<>(params);
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public String getRid() {
        return mRid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public Map<String, String> getPierceParams() {
        return mPierceParams;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        mPierceParams = pierceParams;
    }

    @Override
    public String toString() {
        return "TraceEvent{"
                + "mModuleId='"
                + mModuleId
                + '\''
                + ", mEventId='"
                + mEventId
                + '\''
                + ", mParams="
                + mParams
                + ", mPierceParams="
                + mPierceParams
                + ", mStartTime="
                + mStartTime
                + '}';
    }
}
