package com.vivo.vcode.bean;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import java.util.Map;

/**
 * Upload payload for one event. The data array and params map are kept by reference, not copied.
 */
public class DataEvent {

    private String mRid;
    private String mModuleId;
    private String mEventId;
    private long mStartTime;
    private String mFileName;
    private byte[] mData;
    private Map<String, String> mParams;

    /**
     * Object of data event init.
     *
     * @param eventId  event id (string)
     * @param fileName file name for upload (string)
     * @param data     data (byte array)
     */
    public DataEvent(String eventId, String fileName, byte[] data) {
        // Has no module id and passes the current time, which still goes through the start-time
        // check.
        this(null, eventId, System.currentTimeMillis(), fileName, data);
    }

    /**
     * Object of data event init.
     *
     * @param moduleId moduleId (String)
     * @param eventId  event id (String)
     * @param fileName file name for upload (String)
     * @param data     data (byte array)
     */
    public DataEvent(String moduleId, String eventId, String fileName, byte[] data) {
        // Unlike the startTime constructors, this one always stamps the current time.
        mModuleId = moduleId;
        mEventId = eventId;
        mStartTime = System.currentTimeMillis();
        mFileName = fileName;
        mData = data;
        mParams = null;
    }

    /**
     * Object of data event init.
     *
     * @param moduleId  moduleId (String)
     * @param eventId   event id (String)
     * @param fileName  file name for upload (String)
     * @param data      data (byte array)
     * @param keyValues params (Map)
     */
    public DataEvent(String moduleId, String eventId, String fileName, byte[] data,
            Map<String, String> keyValues) {
        // Params must be set after delegating, because the delegated constructor resets mParams to
        // null.
        this(moduleId, eventId, fileName, data);
        mParams = keyValues;
    }

    /**
     * Object of data event init.
     *
     * @param moduleId  moduleId (String)
     * @param eventId   event id (String)
     * @param startTime start time (long)
     * @param fileName  file name for upload (String)
     * @param data      data (byte array)
     */
    public DataEvent(String moduleId, String eventId, long startTime,
            String fileName, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        // A start time that RuleUtil rejects is replaced by the current time rather than kept.
        if (RuleUtil.isLegalStartTime(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mFileName = fileName;
        mData = data;
        mParams = null;
    }

    /**
     * Object of data event init.
     *
     * @param moduleId  moduleId (String)
     * @param eventId   event id (String)
     * @param startTime start time (long)
     * @param fileName  file name for upload (String)
     * @param data      data (byte array)
     * @param keyValues params (Map)
     */
    public DataEvent(String moduleId, String eventId, long startTime, String fileName, byte[] data,
            Map<String, String> keyValues) {
        // Same order as above: the delegated constructor nulls mParams first.
        this(moduleId, eventId, startTime, fileName, data);
        mParams = keyValues;
    }

    public String getRid() {
        return mRid;
    }

    public void setRid(String rid) {
        mRid = rid;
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

    /**
     * The setter skips the legality check that the constructors apply.
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public String toString() {
        // Size is the byte count, or 0 when data is null.
        return StringUtil.concat("dataEvent[eventId:", mEventId,
                " fileName:", mFileName, ", size", mData != null ? mData.length : 0, "]");
    }
}
