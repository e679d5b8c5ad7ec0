package com.vivo.agent.intentparser.message;

/**
 * One number of a contact: the number, where it is registered (location), its label (tag, e.g.
 * "mobile"), the contact's name, and whether it is shown hidden (encrypt "1", then
 * hiddenPhoneNum is shown instead of the number), and whether it is the default number.
 */
public class PhoneInfo {
    private String phoneNum;
    private String location;
    private String tag;
    private String name;
    private String encrypt;
    private String hiddenPhoneNum;
    private int defaultPhone;
    private int selectPos = -1;

    public PhoneInfo() {
    }

    public PhoneInfo(String phoneNum, String location, String tag) {
        this.phoneNum = phoneNum;
        this.location = location;
        this.tag = tag;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getHiddenPhoneNum() {
        return hiddenPhoneNum;
    }

    public void setHiddenPhoneNum(String hiddenPhoneNum) {
        this.hiddenPhoneNum = hiddenPhoneNum;
    }

    /** 1 when this is the contact's default number. */
    public int getDefaultPhone() {
        return defaultPhone;
    }

    public void setDefaultPhone(int defaultPhone) {
        this.defaultPhone = defaultPhone;
    }

    /** The list row already chosen for this entry; -1 when none. */
    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    public String toString() {
        return "PhoneInfo{phoneNum=" + phoneNum + ", location=" + location + ", tag=" + tag + "}";
    }
}
