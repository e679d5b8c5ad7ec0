/*
 * Serializable value object for one address-book contact: id, display name, its spelled form,
 * photo, and a list of PhoneInfo numbers. It also carries a match similarity score and a selected
 * position that callers fill in. The helper methods scan phoneInfoList to answer two questions:
 * whether any number is marked encrypted, and which number is flagged as the default. Both helpers
 * tolerate a null list.
 */
package com.vivo.agent.intentparser.message;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人数据bean
 */
public class Contact implements Serializable {
    private String id;
    private String name;
    private String nameSpell;
    private String photo;
    /**
     * Stored by reference from the constructors and the setter; it stays null when a constructor
     * without a phone list is used.
     */
    private List<PhoneInfo> phoneInfoList;
    /**
     * Stays 0.0 unless the five-argument list constructor or setSimilarity sets it.
     */
    private double similarity;
    /**
     * Holds -1 until setSelectPos is called.
     */
    private int selectPos = -1;
    private boolean isSimContact = false;

    public Contact() {
    }

    public Contact(String id, String name, String nameSpell) {
        this.id = id;
        this.name = name;
        this.nameSpell = nameSpell;
    }

    public Contact(String name, String nameSpell, List<PhoneInfo> phoneInfoList) {
        this.name = name;
        this.nameSpell = nameSpell;
        this.phoneInfoList = phoneInfoList;
    }


    public Contact(String id, String name, String nameSpell, String photo, List<PhoneInfo> phoneInfoList) {
        this.id = id;
        this.name = name;
        this.nameSpell = nameSpell;
        this.photo = photo;
        this.phoneInfoList = phoneInfoList;
    }

    public Contact(String id, String name, String nameSpell, List<PhoneInfo> phoneInfoList) {
        this.id = id;
        this.name = name;
        this.nameSpell = nameSpell;
        this.phoneInfoList = phoneInfoList;
    }

    public Contact(String id, String name, String nameSpell, List<PhoneInfo> phoneInfoList, double similarity) {
        this.id = id;
        this.name = name;
        this.nameSpell = nameSpell;
        this.phoneInfoList = phoneInfoList;
        this.similarity = similarity;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhoneInfo> getPhoneInfoList() {
        return phoneInfoList;
    }

    public void setPhoneInfoList(List<PhoneInfo> phoneInfoList) {
        this.phoneInfoList = phoneInfoList;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public double getSimilarity() {
        return similarity;
    }

    public void setSimilarity(double similarity) {
        this.similarity = similarity;
    }

    /**
     * Leaves out photo, selectPos and isSimContact; phoneInfoList prints through the list's and
     * each PhoneInfo's own toString.
     */
    @Override
    public String toString() {
        return "Contact{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", nameSpell='" + nameSpell + '\'' +
                ", phoneInfoList=" + phoneInfoList +
                ", similarity=" + similarity +
                '}';
    }

    /**
     * Returns true as soon as any PhoneInfo has an encrypt flag of exactly "1". TextUtils.equals
     * treats null as unequal, so a missing flag counts as not encrypted. A null list gives false.
     */
    public boolean isEncrypt() {
        if (phoneInfoList == null) {
            return false;
        }
        for (PhoneInfo info : phoneInfoList) {
            if (TextUtils.equals("1", info.getEncrypt()))
                return true;
        }
        return false;
    }

    /**
     * Returns the number of the first PhoneInfo, in list order, whose getDefaultPhone is 1. If no
     * entry is flagged, or the list is null, it returns null instead of falling back to the first
     * number.
     */
    public String getDefaultPhoneNum() {
        if (phoneInfoList != null) {
            for (PhoneInfo info : phoneInfoList) {
                if (1 == info.getDefaultPhone()) {
                    return info.getPhoneNum();
                }
            }
        }
        return null;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    public int getSelectPos() {
        return selectPos;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isSimContact() {
        return isSimContact;
    }

    public void setSimContact(boolean simContact) {
        isSimContact = simContact;
    }
}
