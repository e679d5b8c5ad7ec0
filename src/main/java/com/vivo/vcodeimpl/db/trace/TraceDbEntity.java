/*
 * Holds one trace event as stored and uploaded, on top of the id, rid, eventId, moduleId and
 * eventTime fields inherited from DbEntity. The no-argument constructor gives each new entity a
 * fresh rid from EventUtil.generateUuid, while the other constructor keeps the rid it is given.
 * The parameter maps are kept by reference, so changes a caller makes to a map after setting it
 * show through the entity.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.util.EventUtil;

import java.util.Map;

/**
 * TraceEvent table
 */
public class TraceDbEntity extends DbEntity {
    /**
     * Call preAppear Map
     */
    private Map<String, String> preParams;
    private Map<String, String> pierceParams;
    private Map<String, String> params;
    
    /**
     * The traceId corresponding to the span
     */
    private String traceId = "";
    private int    netLimit;
    private String sid;
    private long   size;
    private boolean setup;
    // 代表Trace Event Begin的时间
    private long startTime;
    private String no;
    private String ms;
    protected String versionInfo;

    @Override
    public String getType() {
        return "trace";
    }
    
    public TraceDbEntity() {
        rid = EventUtil.generateUuid();
    }
    
    public TraceDbEntity(String rid) {
        this.rid = rid;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }
    
    public void setPierceParams(final Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public Map<String, String> getPreParams() {
        return preParams;
    }
    
    public void setPreParams(final Map<String, String> preParams) {
        this.preParams = preParams;
    }

    /**
     * True once any map is set, even an empty one; only null counts as absent.
     */
    public boolean hasPreParams() {
        return preParams != null;
    }

    public Map<String, String> getParams() {
        return params;
    }
    
    public void setParams(final Map<String, String> params) {
        this.params = params;
    }
    
    public String getTraceId() {
        return traceId;
    }
    
    public void setTraceId(final String traceId) {
        this.traceId = traceId;
    }
    
    public int getNetLimit() {
        return netLimit;
    }
    
    public void setNetLimit(final int netLimit) {
        this.netLimit = netLimit;
    }
    
    public String getSid() {
        return sid;
    }
    
    public void setSid(final String sid) {
        this.sid = sid;
    }
    
    public long getSize() {
        return size;
    }
    
    public void setSize(final long size) {
        this.size = size;
    }
    
    public boolean isSetup() {
        return setup;
    }
    
    public void setSetup(final boolean setup) {
        this.setup = setup;
    }
    
    public String getNo() {
        return no;
    }
    
    public void setNo(final String no) {
        this.no = no;
    }
    
    public String getMs() {
        return ms;
    }
    
    public void setMs(final String ms) {
        this.ms = ms;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }
    
    /**
     * Has the same effect as setStartTime; both write startTime.
     */
    public void setstartTime(final long startTime) {
        this.startTime = startTime;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
    
    public void setVersionInfo(final String versionInfo) {
        this.versionInfo = versionInfo;
    }
    
    @Override
    public String toString() {
        return "TraceDbEntity{" +
               "params=" + this.params +
               ", pierceParams=" + this.pierceParams +
               ", preParams=" + this.preParams +
               ", traceId='" + this.traceId + "'" +
               ", netLimit=" + this.netLimit +
               ", sid='" + this.sid + "'" +
               ", size=" + this.size +
               ", setup=" + this.setup +
               ", no='" + this.no + "'" +
               ", ms='" + this.ms + "'" +
               ", id=" + this.id +
               ", eventId='" + this.eventId + "'" +
               ", moduleId='" + this.moduleId + "'" +
               ", eventTime=" + this.eventTime +
               "}";
    }
}
