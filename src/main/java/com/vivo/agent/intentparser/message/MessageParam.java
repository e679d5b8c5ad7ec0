/*
 * Mutable holder for the slots of one message request. It keeps raw slot strings: SIM, carrier,
 * sender and target contact names with their spelled forms, numbers, message text, and string
 * flags for unread, latest and delete-all. Next to these it keeps the resolved objects. For
 * contact, target contact, phone and target phone it pairs a candidate list with one confirmed
 * choice, and it pairs the system SIM list with a confirmed card. Overloaded constructors fill
 * different subsets of the strings; every other field starts null, or false for isSmsEnable, and
 * is set through setters.
 */
package com.vivo.agent.intentparser.message;

import java.util.List;

public class MessageParam {

    /**
     * Key names whose text matches the slot fields below; no method in this class reads them.
     */
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_SIM = "sim";
    public static final String KEY_CONTACT = "contact";
    //拼音
    public static final String KEY_CONTACT_SPELL = "contact_py";
    public static final String KEY_PHONE_NUM = "phone_num";
    public static final String KEY_TARGET_CONTACT = "target_contact";
    public static final String KEY_TARGET_PHONE_NUM = "target_phone_num";
    public static final String KEY_TARGET_CONTACT_SPELL = "target_contact_py";
    public static final String KEY_IS_LATEST = "latest";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_IS_UNREAD = "unread";
    //是否删除所有短信
    public static final String KEY_IS_DELETE_ALL = "all";

    private String sim;
    private String carrier;
    private String contact;
    //拼音
    private String contactSpell;
    private String phoneNum;
    private String targetContact;
    //拼音
    private String targetContactSpell;
    private String targetPhoneNum;
    private String message;
    /**
     * These flags are strings, not booleans, so they hold whatever text the caller passed and are
     * null when never set.
     */
    private String isUnread;
    private String isLatest;
    private String isDeleteAll;
    /**
     * The only primitive field: it is false unless setSmsEnable or a constructor that takes
     * isSmsEnable sets it.
     */
    private boolean isSmsEnable;

    /**
     * Each confirmed object sits beside a candidate list. The two are set independently, and
     * nothing here checks that the confirmed item comes from its list.
     */
    private Contact contactConfirmed;
    private List<Contact> contactList;
    private Contact targetContactConfirmed;
    private List<Contact> targetContactList;

    /**
     * Same pairing for the sender's numbers, and below it for the target's numbers. No constructor
     * sets these; only the setters do.
     */
    private PhoneInfo phoneInfoConfirmed;
    private List<PhoneInfo> phoneList;

    private PhoneInfo targetPhoneInfoConfirmed;
    private List<PhoneInfo> targetPhoneList;

    /**
     * Paired with systemSimCardList, which is set separately through its own setter; both start
     * null.
     */
    private SIMInfoCache.SIMInfo simCardConfirmed;

    private List<SIMInfoCache.SIMInfo> systemSimCardList;

    public PhoneInfo getPhoneInfoConfirmed() {
        return phoneInfoConfirmed;
    }

    public void setPhoneInfoConfirmed(PhoneInfo phoneInfoConfirmed) {
        this.phoneInfoConfirmed = phoneInfoConfirmed;
    }

    public PhoneInfo getTargetPhoneInfoConfirmed() {
        return targetPhoneInfoConfirmed;
    }

    public void setTargetPhoneInfoConfirmed(PhoneInfo targetPhoneInfoConfirmed) {
        this.targetPhoneInfoConfirmed = targetPhoneInfoConfirmed;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
    }

    public List<PhoneInfo> getTargetPhoneList() {
        return targetPhoneList;
    }

    public void setTargetPhoneList(List<PhoneInfo> targetPhoneList) {
        this.targetPhoneList = targetPhoneList;
    }

    public SIMInfoCache.SIMInfo getSimCardConfirmed() {
        return simCardConfirmed;
    }

    public void setSimCardConfirmed(SIMInfoCache.SIMInfo simCardConfirmed) {
        this.simCardConfirmed = simCardConfirmed;
    }

    public boolean isSmsEnable() {
        return isSmsEnable;
    }

    public void setSmsEnable(boolean smsEnable) {
        isSmsEnable = smsEnable;
    }

    public List<SIMInfoCache.SIMInfo> getSystemSimCardList() {
        return systemSimCardList;
    }

    public void setSystemSimCardList(List<SIMInfoCache.SIMInfo> systemSimCardList) {
        this.systemSimCardList = systemSimCardList;
    }

    public Contact getContactConfirmed() {
        return contactConfirmed;
    }

    public void setContactConfirmed(Contact contactConfirmed) {
        this.contactConfirmed = contactConfirmed;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public Contact getTargetContactConfirmed() {
        return targetContactConfirmed;
    }

    public void setTargetContactConfirmed(Contact targetContactConfirmed) {
        this.targetContactConfirmed = targetContactConfirmed;
    }

    public List<Contact> getTargetContactList() {
        return targetContactList;
    }

    public void setTargetContactList(List<Contact> targetContactList) {
        this.targetContactList = targetContactList;
    }

    /**
     * Leaves every reference field null and isSmsEnable false.
     */
    public MessageParam() { }

    /**
     * Sets only sim, carrier, contact, phone number and message; the target slots, spelled forms
     * and flags stay null.
     */
    public MessageParam(String sim, String carrier, String contact, String phoneNum, String message) {
        this.sim = sim;
        this.carrier = carrier;
        this.contact = contact;
        this.phoneNum = phoneNum;
        this.message = message;
    }

    /**
     * Fills the sender and target names and numbers but no message text, spelled forms or flags.
     */
    public MessageParam(String sim, String carrier, String contact, String phoneNum, String targetContact, String targetPhoneNum) {
        this.sim = sim;
        this.carrier = carrier;
        this.contact = contact;
        this.phoneNum = phoneNum;
        this.targetContact = targetContact;
        this.targetPhoneNum = targetPhoneNum;
    }

    /**
     * Sets only the contact name and phone number; every other field keeps its default.
     */
    public MessageParam(String contact, String phoneNum) {
        this.contact = contact;
        this.phoneNum = phoneNum;
    }

    /**
     * Adds message text and the unread and delete-all flags, but leaves the spelled forms and
     * isLatest null and isSmsEnable false.
     */
    public MessageParam(String sim, String carrier, String contact, String phoneNum, String targetContact, String targetPhoneNum, String message, String isUnread, String isDeleteAll) {
        this.sim = sim;
        this.carrier = carrier;
        this.contact = contact;
        this.phoneNum = phoneNum;
        this.targetContact = targetContact;
        this.targetPhoneNum = targetPhoneNum;
        this.message = message;
        this.isUnread = isUnread;
        this.isDeleteAll = isDeleteAll;
    }

    /**
     * Same slots as the previous constructor, plus isSmsEnable.
     */
    public MessageParam(String sim, String carrier, String contact, String phoneNum, String targetContact, String targetPhoneNum, String message, String isUnread, String isDeleteAll, boolean isSmsEnable) {
        this.sim = sim;
        this.carrier = carrier;
        this.contact = contact;
        this.phoneNum = phoneNum;
        this.targetContact = targetContact;
        this.targetPhoneNum = targetPhoneNum;
        this.message = message;
        this.isUnread = isUnread;
        this.isDeleteAll = isDeleteAll;
        this.isSmsEnable = isSmsEnable;
    }

    /**
     * Adds the spelled forms of both names on top of the nine-string set, but still leaves
     * isLatest null and isSmsEnable false.
     */
    public MessageParam(String sim, String carrier, String contact, String contactSpell, String phoneNum, String targetContact,
                        String targetContactSpell, String targetPhoneNum, String message, String isUnread, String isDeleteAll) {
        this.sim = sim;
        this.carrier = carrier;
        this.contact = contact;
        this.contactSpell = contactSpell;
        this.phoneNum = phoneNum;
        this.targetContact = targetContact;
        this.targetContactSpell = targetContactSpell;
        this.targetPhoneNum = targetPhoneNum;
        this.message = message;
        this.isUnread = isUnread;
        this.isDeleteAll = isDeleteAll;
    }

    /**
     * The only constructor that sets isLatest. It fills all twelve string slots and isSmsEnable,
     * and leaves the confirmed objects and lists null.
     */
    public MessageParam(String sim, String carrier, String contact, String contactSpell, String phoneNum, String targetContact, String targetContactSpell, String targetPhoneNum, String message, String isUnread, String isLatest, String isDeleteAll, boolean isSmsEnable) {
        this.sim = sim;
        this.carrier = carrier;
        this.contact = contact;
        this.contactSpell = contactSpell;
        this.phoneNum = phoneNum;
        this.targetContact = targetContact;
        this.targetContactSpell = targetContactSpell;
        this.targetPhoneNum = targetPhoneNum;
        this.message = message;
        this.isUnread = isUnread;
        this.isLatest = isLatest;
        this.isDeleteAll = isDeleteAll;
        this.isSmsEnable = isSmsEnable;
    }

    public String getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(String isUnread) {
        this.isUnread = isUnread;
    }

    public String getIsDeleteAll() {
        return isDeleteAll;
    }

    public void setIsDeleteAll(String isDeleteAll) {
        this.isDeleteAll = isDeleteAll;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTargetContact() {
        return targetContact;
    }

    public void setTargetContact(String targetContact) {
        this.targetContact = targetContact;
    }

    public String getTargetPhoneNum() {
        return targetPhoneNum;
    }

    public void setTargetPhoneNum(String targetPhoneNum) {
        this.targetPhoneNum = targetPhoneNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContactSpell() {
        return contactSpell;
    }

    public void setContactSpell(String contactSpell) {
        this.contactSpell = contactSpell;
    }

    public String getTargetContactSpell() {
        return targetContactSpell;
    }

    public void setTargetContactSpell(String targetContactSpell) {
        this.targetContactSpell = targetContactSpell;
    }

    public String getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(String isLatest) {
        this.isLatest = isLatest;
    }

    /**
     * Produces a multi-line dump split by embedded newlines. The flag strings print unquoted, so
     * an unset flag shows as null. Nested Contact, PhoneInfo and SIM entries print through their
     * own toString methods, so a null list shows as null rather than [].
     */
    @Override
    public String toString() {
        return "MessageParam{" +
                "sim='" + sim + "',\n" +
                " carrier='" + carrier + '\'' +
                ", contact='" + contact + '\'' +
                ", contactSpell='" + contactSpell + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ",\n targetContact='" + targetContact + '\'' +
                ", targetContactSpell='" + targetContactSpell + '\'' +
                ", targetPhoneNum='" + targetPhoneNum + '\'' +
                ",\n message='" + message + '\'' +
                ",\n isUnread=" + isUnread +
                ", isLatest=" + isLatest +
                ", isDeleteAll=" + isDeleteAll +
                ", isSmsEnable=" + isSmsEnable +
                ",\n contactConfirmed=" + contactConfirmed +
                ", contactList=" + contactList +
                ",\n targetContactConfirmed=" + targetContactConfirmed +
                ", targetContactList=" + targetContactList +
                ",\n phoneInfoConfirmed=" + phoneInfoConfirmed +
                ", phoneList=" + phoneList +
                ",\n targetPhoneInfoConfirmed=" + targetPhoneInfoConfirmed +
                ", targetPhoneList=" + targetPhoneList +
                ",\n simCardConfirmed=" + simCardConfirmed +
                ", systemSimCardList=" + systemSimCardList +
                '}';
    }
}
