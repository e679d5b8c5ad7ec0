/*
 * Holds five string fields for a TTS answer (ttsType, ttsQuery, sid, sole, extra) with plain
 * getters and setters. getType and getTtsType both return the same ttsType value, so callers can
 * read it under either name. toString prints four of the fields and leaves out extra.
 */
package com.vivo.agent.view.card.setlist;

public class TtsExtraBean {

    private String ttsType;
    private String ttsQuery;
    private String sid;
    private String sole;
    private String extra;

    public String getTtsType() {
        return ttsType;
    }

    /** The TTS type under the name CommonHeader reads it by ("boxLink" answers hide the title). */
    public String getType() {
        return ttsType;
    }

    public void setTtsType(String ttsType) {
        this.ttsType = ttsType;
    }

    public String getTtsQuery() {
        return ttsQuery;
    }

    public void setTtsQuery(String ttsQuery) {
        this.ttsQuery = ttsQuery;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "TtsExtraBean{" +
                "ttsType='" + ttsType + '\'' +
                ", ttsQuery='" + ttsQuery + '\'' +
                ", sid='" + sid + '\'' +
                ", sole='" + sole + '\'' +
                '}';
    }
}
