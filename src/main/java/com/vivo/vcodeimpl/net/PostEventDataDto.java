package com.vivo.vcodeimpl.net;

import java.util.List;

/**
 * Body of an event upload: the device and module fields common to the batch, and its events.
 * Sent as JSON, field names as written here.
 */
public class PostEventDataDto {
    private String extCom;
    private String adro;
    private String prd;
    private String model;
    private String cm;
    private String p;
    private String rom;
    private String custom;
    private String s1Time;
    private String s1Type;
    private String s2Time;
    private String s2Type;
    private String svs;
    private String sdk;
    private String implVer;
    private String mvc;
    private String mvn;
    private String ps;
    private String nr;
    private String tr;
    private String mid;
    private String mpkg;
    private String tier;
    private String osn;
    private String osv;
    private String dType;
    private long et;
    private List<PostEvent> events;

    public String getExtCom() {
        return extCom;
    }

    public void setExtCom(String extCom) {
        this.extCom = extCom;
    }

    public String getAdro() {
        return adro;
    }

    public void setAdro(String adro) {
        this.adro = adro;
    }

    public String getPrd() {
        return prd;
    }

    public void setPrd(String prd) {
        this.prd = prd;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getS1Time() {
        return s1Time;
    }

    public void setS1Time(String s1Time) {
        this.s1Time = s1Time;
    }

    public String getS1Type() {
        return s1Type;
    }

    public void setS1Type(String s1Type) {
        this.s1Type = s1Type;
    }

    public String getS2Time() {
        return s2Time;
    }

    public void setS2Time(String s2Time) {
        this.s2Time = s2Time;
    }

    public String getS2Type() {
        return s2Type;
    }

    public void setS2Type(String s2Type) {
        this.s2Type = s2Type;
    }

    public String getSvs() {
        return svs;
    }

    public void setSvs(String svs) {
        this.svs = svs;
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

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getTr() {
        return tr;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMpkg() {
        return mpkg;
    }

    public void setMpkg(String mpkg) {
        this.mpkg = mpkg;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getOsn() {
        return osn;
    }

    public void setOsn(String osn) {
        this.osn = osn;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getDType() {
        return dType;
    }

    public void setDType(String dType) {
        this.dType = dType;
    }

    public long getEt() {
        return et;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public List<PostEvent> getEvents() {
        return events;
    }

    public void setEvents(List<PostEvent> events) {
        this.events = events;
    }

    public static class PostEvent {
        private String did;
        private String e;
        private String vaid;
        private String oaid;
        private String aaid;
        private String gaid;
        private String guid;
        private String asid;
        private String sn;
        private String no;
        private String eventId;
        private String rid;
        private String ms;
        private String params;
        private String preParams;
        private String sct;
        private String st;
        private String to;
        private String sid;
        private String tid;
        private String type;
        private long duration;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getE() {
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public String getVaid() {
            return vaid;
        }

        public void setVaid(String vaid) {
            this.vaid = vaid;
        }

        public String getOaid() {
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public String getAaid() {
            return aaid;
        }

        public void setAaid(String aaid) {
            this.aaid = aaid;
        }

        public String getGaid() {
            return gaid;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getAsid() {
            return asid;
        }

        public void setAsid(String asid) {
            this.asid = asid;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getMs() {
            return ms;
        }

        public void setMs(String ms) {
            this.ms = ms;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public String getPreParams() {
            return preParams;
        }

        public void setPreParams(String preParams) {
            this.preParams = preParams;
        }

        public String getSct() {
            return sct;
        }

        public void setSct(String sct) {
            this.sct = sct;
        }

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

    }
}
