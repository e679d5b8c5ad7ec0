package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

    /** A card listing the named contacts, each with one number. */
    private static ContactsChooseCardData contactsCard(String... names) {
        List<Contact> contacts = new ArrayList<>();
        for (String name : names) {
            contacts.add(new Contact(name, name, Collections.singletonList(new PhoneInfo("555-0101", "", ""))));
        }
        return new ContactsChooseCardData(0, contacts);
    }

    private static ContactsChooseCardData bgMsgCard(String... names) {
        ContactsChooseCardData data = contactsCard(names);
        data.setSupportBgMsg(true);
        return data;
    }

    @Test
    public void carModeCardOfFiveContactsShowsADotForEachOfItsTwoPages() {
        ContactsChooseCardData data = contactsCard("Mira", "Ben", "Ada", "Lin", "Kai");
        data.setCarModeCard(true);
        CardView card = CardViewFactory.createCardView(context, ContactsChooseCardData.CARD_TYPE, 0);
        card.bindData(data);
        assertEquals(2, ((ViewPager) ((View) card).findViewById(R.id.list_choose_view_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) ((View) card).findViewById(R.id.list_choose_indicator)).getChildCount());
    }

    @Test
    public void carModeCardLoadedAgainShowsOnlyTheNewPagesAndDots() {
        ContactsChooseCardData first = contactsCard("Mira", "Ben");
        first.setCarModeCard(true);
        ContactsChooseCardData second = contactsCard("Mira", "Ben", "Ada", "Lin", "Kai");
        second.setCarModeCard(true);
        CardView card = CardViewFactory.createCardView(context, ContactsChooseCardData.CARD_TYPE, 0);
        card.bindData(first);
        card.bindData(second);
        View dots = ((View) card).findViewById(R.id.list_choose_indicator);
        assertEquals(2, ((ViewPager) ((View) card).findViewById(R.id.list_choose_view_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) dots).getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
    }

    @Test
    public void backgroundMessageCardLoadedAgainShowsTheNewContacts() {
        CardView card = CardViewFactory.createCardView(context, ContactsChooseCardData.CARD_TYPE, 0);
        card.bindData(bgMsgCard("Mira", "Ben"));
        card.bindData(bgMsgCard("Mira", "Ben", "Ada"));
        RecyclerView row = ((View) card).findViewById(R.id.contact_bg_msg_list);
        assertEquals(3, row.getAdapter().getItemCount());
    }

    @Test
    public void backgroundMessageCardLoadedAgainKeepsOneSpacingBetweenContacts() {
        CardView card = CardViewFactory.createCardView(context, ContactsChooseCardData.CARD_TYPE, 0);
        card.bindData(bgMsgCard("Mira", "Ben"));
        card.bindData(bgMsgCard("Mira", "Ben"));
        RecyclerView row = ((View) card).findViewById(R.id.contact_bg_msg_list);
        assertEquals(1, row.getItemDecorationCount());
    }
}
