package com.vivo.agent.model.carddata;

import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One contact's details (name, photo, numbers). It travels as a Serializable intent extra through
 * the secret-pin check; showType 1 shows it in the float window, any other in full screen.
 */
public class ViewContactCardData extends BaseCardData implements Serializable {
    public static final int CARD_TYPE = 25;

    private final Contact contact;
    private final int showType;

    public ViewContactCardData(Contact contact, int showType) {
        super(CARD_TYPE);
        this.contact = contact;
        this.showType = showType;
    }

    public Contact getContact() {
        return contact;
    }

    public List<PhoneInfo> getPhoneInfoList() {
        return contact == null ? null : contact.getPhoneInfoList();
    }

    public int getShowType() {
        return showType;
    }
}
