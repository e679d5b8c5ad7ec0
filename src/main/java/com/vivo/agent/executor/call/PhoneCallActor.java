package com.vivo.agent.executor.call;

import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.model.carddata.ContactsChooseCardData;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls a number, or a contact's number, through the phone app. Several numbers (of one contact
 * or of several) show the numbers card; a tapped row comes back as phone.phone_call with its
 * number.
 */
class PhoneCallActor extends PhoneBaseActor {
    public PhoneCallActor(String actionId) {
        super(actionId);
    }

    @Override
    protected boolean supportsContactSelection() {
        // The choice is the numbers card of handleContactResult.
        return false;
    }

    @Override
    protected void handleContactResult(Contact contact, String totalNum) {
        if (contactList.size() == 1 && contact.getPhoneInfoList().size() == 1) {
            super.handleContactResult(contact, totalNum);
            return;
        }
        Map<String, String> slots = new HashMap<>();
        slots.put("intent", currentCommand.getIntent());
        ContactsChooseCardData card = new ContactsChooseCardData(1, contactList);
        card.setSlot(slots);
        EventDispatcher.getInstance().requestNlg(context.getString(R.string.contacts_choose_which, contact.getName()), true);
        EventDispatcher.getInstance().requestCardView(card, slots);
        EventDispatcher.getInstance().onRespone("success");
    }
}
