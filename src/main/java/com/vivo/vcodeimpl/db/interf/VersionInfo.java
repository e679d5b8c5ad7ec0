/*
 * Value object for five version strings. It is compared and hashed by all five fields, so one
 * record's versions can be matched against another's or used as a key. A null field equals only
 * another null.
 */
package com.vivo.vcodeimpl.db.interf;

import com.vivo.vcodecommon.StringUtil;

/**
 * @Description 版本号收集组实体类
 */
public class VersionInfo {
    /**
     * AIE 版本
     */
    protected String implVer;
    /**
     * 客户端 版本code versionCode
     */
    protected String mvc;
    /**
     * 客户端 版本name versionName
     */
    protected String mvn;
    /**
     * sdk版本号
     */
    protected String sdk;
    /**
     * 系统版本号
     */
    protected String sys;

    public VersionInfo() {
    }

    /**
     * Null-safe copy. A null argument leaves every field null.
     */
    public VersionInfo(VersionInfo info) {
        if(info != null){
            this.sys = info.sys;
            this.sdk = info.sdk;
            this.implVer = info.implVer;
            this.mvc = info.mvc;
            this.mvn = info.mvn;
        }
    }

    /**
     * The arguments come in the order sys, sdk, implVer, mvc, mvn, not the field declaration
     * order, so positional calls must follow this order.
     */
    public VersionInfo(String sys, String sdk, String implVer, String mvc, String mvn) {
        this.sys = sys;
        this.sdk = sdk;
        this.implVer = implVer;
        this.mvc = mvc;
        this.mvn = mvn;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getImplVer() {
        return implVer;
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public String getMvc() {
        return mvc;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public String getMvn() {
        return mvn;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    /**
     * Two nulls or the same reference count as equal, and a single null as unequal. Otherwise
     * String.equals decides.
     */
    private boolean equalsString(String me, String one) {
        if (me == one) {
            return true;
        }
        if (me == null || one == null) {
            return false;
        }
        return me.equals(one);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof admits subclasses, so a subclass instance can equal a plain VersionInfo
        // holding the same five strings.
        if (o == null || !(o instanceof VersionInfo)) {
            return false;
        }
        VersionInfo one = (VersionInfo) o;
        return equalsString(this.implVer, one.getImplVer())
                && equalsString(this.mvc, one.getMvc())
                && equalsString(this.mvn, one.getMvn())
                && equalsString(this.sdk, one.getSdk())
                && equalsString(this.sys, one.getSys());
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal objects get equal hashes. With all fields
        // null the result is 17 × 31^5 = 486695567.
        int result = 17;
        result = 31 * result +  (implVer == null ? 0 : implVer.hashCode());
        result = 31 * result +  (mvc == null ? 0 : mvc.hashCode());
        result = 31 * result +  (mvn == null ? 0 : mvn.hashCode());
        result = 31 * result +  (sdk == null ? 0 : sdk.hashCode());
        result = 31 * result +  (sys == null ? 0 : sys.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return StringUtil.concat("VersionInfo{",
                "implVer=", implVer,
                ", mvc='", mvc,
                ", mvn='", mvn,
                ", sdk='", sdk,
                ", sys=", sys,
                '}');
    }
}
