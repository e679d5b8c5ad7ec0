package com.vivo.agent.model.carddata;

/**
 * A choice among contacts: the float window keeps itself open while it is shown.
 */
public class ContactsChooseCardData extends BaseCardData {
    public static final int CARD_TYPE = 18;

    public ContactsChooseCardData() {
        super(CARD_TYPE);
    }
}
