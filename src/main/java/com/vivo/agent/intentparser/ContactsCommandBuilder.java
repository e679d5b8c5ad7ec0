package com.vivo.agent.intentparser;

import android.content.Context;

/**
 * The "contacts" domain (new contact, open a contact, blacklist a contact): the same phone actors
 * as the "phone" domain.
 */
public class ContactsCommandBuilder extends PhoneCommandBuilder {

    public ContactsCommandBuilder(Context context) {
        super(context);
    }
}
