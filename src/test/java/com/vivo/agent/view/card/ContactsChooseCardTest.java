package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.PhoneInfo;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The contacts choice card, built by CardViewFactory from its card data. */
@RunWith(RobolectricTestRunner.class)
public class ContactsChooseCardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A background-message card listing the named contacts, each with one number. */
    private static ContactsChooseCardData bgMsgCard(String... names) {
        List<Contact> contacts = new ArrayList<>();
        for (String name : names) {
            contacts.add(new Contact(name, name, Collections.singletonList(new PhoneInfo("555-0101", "", ""))));
        }
        ContactsChooseCardData data = new ContactsChooseCardData(0, contacts);
        data.setSupportBgMsg(true);
        return data;
    }

    @Test
    public void backgroundMessageCardLoadedAgainShowsTheNewContacts() {
        CardView card = CardViewFactory.createCardView(context, ContactsChooseCardData.CARD_TYPE, 0);
        card.bindData(bgMsgCard("Mira", "Ben"));
        card.bindData(bgMsgCard("Mira", "Ben", "Ada"));
        RecyclerView row = ((View) card).findViewById(R.id.contact_bg_msg_list);
        assertEquals(3, row.getAdapter().getItemCount());
    }
}
