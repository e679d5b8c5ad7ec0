package com.vivo.agent.model.carddata;

import com.vivo.agent.intentparser.message.Contact;

import java.util.List;

/**
 * A choice among contacts (contactsType 0) or among the numbers of the listed contacts (1): the
 * float window keeps itself open while it is shown. A car card pages its rows; pageNum and
 * currentPage keep the page count and the page shown. supportBgMsg shows the contacts as a
 * horizontal row of chips.
 */
public class ContactsChooseCardData extends BaseCardData {
    public static final int CARD_TYPE = 26;

    private List<Contact> list;
    private int contactsType;
    private boolean supportBgMsg;
    private int pageNum;
    private int currentPage;

    public ContactsChooseCardData() {
        super(CARD_TYPE);
    }

    public ContactsChooseCardData(int contactsType, List<Contact> list) {
        super(CARD_TYPE);
        this.contactsType = contactsType;
        this.list = list;
    }

    public List<Contact> getList() {
        return list;
    }

    public int getContactsType() {
        return contactsType;
    }

    public boolean isSupportBgMsg() {
        return supportBgMsg;
    }

    public void setSupportBgMsg(boolean supportBgMsg) {
        this.supportBgMsg = supportBgMsg;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
