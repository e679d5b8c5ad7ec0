package com.vivo.agent.base.model.bean;

/**
 * A paired headset (TWS) as the auto-broadcast records keep it: its MAC, the phone's and the
 * remote MAC, its name, and for one app package whether messages are read out (open).
 */
public class MacBean {
    private String mac;
    private String localMac;
    private String remoteMac;
    private String deviceName;
    private String pkgName;
    private boolean open;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLocalMac() {
        return localMac;
    }

    public void setLocalMac(String localMac) {
        this.localMac = localMac;
    }

    public String getRemoteMac() {
        return remoteMac;
    }

    public void setRemoteMac(String remoteMac) {
        this.remoteMac = remoteMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        return "MacBean{mac=" + mac + ", localMac=" + localMac + ", remoteMac=" + remoteMac
                + ", deviceName=" + deviceName + ", pkgName=" + pkgName + ", open=" + open + "}";
    }
}
