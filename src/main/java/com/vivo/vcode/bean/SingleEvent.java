package com.vivo.vcode.bean;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.util.ParamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One event with start time, duration and params. Access to mParams is synchronized on the
 * instance.
 */
public class SingleEvent {

    private String mModuleId;
    private String mEventId;
    private long mDuration;
    private Map<String, String> mParams;
    private long mStartTime;

    private String mRid;

    /**
     * single event init Des.
     */
    public SingleEvent() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * single event init Des.
     *
     * @param eventId   event id (String)
     * @param startTime start time (String)
     * @param duration  duration (String)
     * @param keys      params (Map)
     */
    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> keys) {
        // Strings that fail to parse become 0. A 0 start time then faces the legality check below.
        this(eventId, StringUtil.parse2Long(startTime, 0),
                StringUtil.parse2Long(duration, 0), keys);
    }

    /**
     * single Event init.
     *
     * @param eventId  event id (String)
     * @param duration duration (long)
     * @param keys     params (Map)
     */
    public SingleEvent(String eventId, long duration, Map<String, String> keys) {
        this(eventId, System.currentTimeMillis(), duration, keys);
    }

    /**
     * single Event init.
     *
     * @param eventId   event id (String)
     * @param startTime start time (long)
     * @param duration  duration (long)
     * @param keys      params (Map)
     */
    public SingleEvent(String eventId, long startTime, long duration, Map<String, String> keys) {
        this(null, eventId, startTime, duration, keys);
    }

    /**
     * single Event init.
     *
     * @param moduleId  moduleId (String)
     * @param eventId   event id (String)
     * @param startTime start time (long)
     * @param duration  duration (long)
     * @param params    params (Map), copied
     */
    public SingleEvent(String moduleId, String eventId, long startTime, long duration,
            Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        // A start time that RuleUtil rejects is replaced by the current time.
        if (RuleUtil.isLegalStartTime(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mDuration = duration;
        // Non-empty params are copied, so later changes to the caller's map do not reach the
        // event. An empty map is stored as null.
        if (params != null && !params.isEmpty()) {
            mParams = new HashMap<>(params);
        } else {
            mParams = null;
        }
    }

    public String getRid() {
        return mRid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    /**
     * Returns a filtered map from ParamUtil when params exist. Null or empty params are returned
     * as they are; use getAllParams() for the raw map.
     */
    public Map<String, String> getParams() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return mParams;
            }
            return ParamUtil.filterStringParams(mModuleId, mEventId, mParams);
        }
    }

    /**
     * Stored by reference, unlike the constructor, which copies.
     */
    public void setParams(Map<String, String> parms) {
        synchronized (this) {
            mParams = parms;
        }
    }

    public Map<String, String> getAllParams() {
        synchronized (this) {
            return mParams;
        }
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    /**
     * Null or empty params mean no desensitizing is needed. Otherwise, a missing flag or any value
     * except "false" means it is needed.
     */
    public boolean isNeedDesen() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return false;
            }
            String kv = mParams.get("__vcode_needDesen");
            return !"false".equals(kv);
        }
    }

    /**
     * Does nothing when params are null or empty, so the flag cannot be set on an event without
     * params. It is stored as an entry in the params map itself.
     */
    public void setNeedDesen(boolean desen) {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return;
            }
            String kv = desen ? "true" : "false";
            mParams.put("__vcode_needDesen", kv);
        }
    }

    @Override
    public String toString() {
        return StringUtil.concat("mEventId:", mEventId, " mStartTime:", mStartTime,
                " mDuration:", mDuration);
    }
}
