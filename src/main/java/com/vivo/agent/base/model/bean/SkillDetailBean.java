package com.vivo.agent.base.model.bean;

/**
 * One headset quick command: its text, whether it is official ("yes"/"no"), the headset (MAC and
 * name) it belongs to, and its check state ("checked" when chosen). The check state is set under
 * several names (state, check status, checked); they are one value.
 */
public class SkillDetailBean {
    private long id;
    private String content;
    private String official;
    private String mac;
    private String deviceName;
    private String checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The text a list shows for the command. */
    public String getDisplayTitle() {
        return content;
    }

    public String getOfficial() {
        return official;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public void setState(String state) {
        this.checked = state;
    }

    public void setCheckStatus(String checkStatus) {
        this.checked = checkStatus;
    }
}
