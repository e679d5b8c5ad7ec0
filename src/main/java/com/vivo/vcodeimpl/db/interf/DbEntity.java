/*
 * Base record for one stored event. It holds the fields shared by every entity type, a type tag
 * that each subclass supplies, and a check on the two identifiers a row needs.
 */
package com.vivo.vcodeimpl.db.interf;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

public abstract class DbEntity {
    protected int id;
    protected String eventId;
    protected String moduleId;
    protected long eventTime;
    protected int delayTime;

    /**
     * 每个事件有个唯一id
     */
    protected String rid;

    protected int timeExc;

    public int getTimeExc() {
        return timeExc;
    }

    public void setTimeExc(int timeExc) {
        this.timeExc = timeExc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Widens the stored int to long. The setter accepts only an int.
     */
    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public abstract String getType();

    /**
     * Never returns false. A null or empty eventId or moduleId is logged and raised as a
     * NullPointerException, so the true result means both are non-empty.
     */
    public final boolean checkValid() {
        if (TextUtils.isEmpty(this.eventId) || TextUtils.isEmpty(this.moduleId)) {
            LogUtil.e(RuleUtil.genTag(getClass()), "db entity invalid!!!");
            throw new NullPointerException("db entity, moduleId or eventId should not be null!");
        }
        return true;
    }
}
