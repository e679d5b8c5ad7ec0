package com.vivo.vcodeimpl.net;

import java.util.List;

/**
 * Body of a config request: device fields, the request type, the SDK version and, per module,
 * the times of the config it holds.
 */
public class RequestConfigDto {
    private String adro;
    private String prd;
    private String did;
    private String cm;
    private String svs;
    private String rom;
    private String dType;
    private String type;
    private String vs;
    private List<RequestModuleDto> mdls;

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

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public String getSvs() {
        return svs;
    }

    public void setSvs(String svs) {
        this.svs = svs;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getDType() {
        return dType;
    }

    public void setdType(String dType) {
        this.dType = dType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public List<RequestModuleDto> getMdls() {
        return mdls;
    }

    public void setMdls(List<RequestModuleDto> mdls) {
        this.mdls = mdls;
    }

    public static class RequestModuleDto {
        private long ctime;
        private long ptime;
        private String mid;
        private String mvs;

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public long getPtime() {
            return ptime;
        }

        public void setPtime(long ptime) {
            this.ptime = ptime;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMvs() {
            return mvs;
        }

        public void setMvs(String mvs) {
            this.mvs = mvs;
        }

    }
}
