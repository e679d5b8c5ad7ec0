package com.vivo.agent.executor.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.executor.systemapp.SystemAppCommandTest;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.AnswerCardView;
import com.vivo.agent.view.card.ContactsChooseCardView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calling a contact: "phone.phone_call" goes through PhoneCommandBuilder to its phone
 * actor, which looks the name up in the contacts and sends the phone app the call with the number
 * (the contact card's call button posts the same scene with the number). Its own class: the mini
 * window it leaves behind is not the next test's.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

    @After
    public void tearDown() {
        SystemAppBridge.getInstance().unbindCommandService(RuntimeEnvironment.getApplication());
    }

    /**
     * From the app's start: "call Mira" sends the phone app the call with her number; "call Ben"
     * shows his two numbers, and a tap on the second calls it; an unknown name asked while the
     * card shows is not found.
     */
    @Test
    public void callingAContactSendsThePhoneAppTheCallWithTheChosenNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(PhoneCommandTest.Contacts.class, ContactsContract.AUTHORITY);
        SystemAppCommandTest.PhoneAppService phoneApp = SystemAppCommandTest.installApp(app, "com.android.dialer");
        String chooseSecond = app.getString(R.string.moran_list_choose_request, "2");
        TypedQueries queries = new TypedQueries()
                .answer("call Mira", "phone.phone_call", "Calling Mira", null, "contact", "Mira")
                .answer("call Ben", "phone.phone_call", "Calling Ben", null, "contact", "Ben")
                .answer("call Nobody", "phone.phone_call", "Calling Nobody", null, "contact", "Nobody")
                .answer(chooseSecond, "phone.phone_call", "Calling Ben", null, "phone_num", "555-0202");

        queries.type("call Mira");
        TypedQueries.waitFor(() -> !phoneApp.commands.isEmpty());
        assertEquals("13800138000", calledNumber(phoneApp.commands.get(0)));

        queries.type("call Ben");
        ListView rows = numbersShown();
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Ben", ((TextView) second.findViewById(R.id.item_main_content)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.item_sub_content)).getText().toString().startsWith("555-0202"));

        queries.type("call Nobody");
        assertEquals(app.getString(R.string.contacts_not_find_contact, "Nobody"),
                ((TextView) TypedQueries.shown(AnswerCardView.class).findViewById(R.id.text_content)).getText().toString());

        queries.type("call Ben");
        rows = numbersShown();
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        TypedQueries.waitFor(() -> phoneApp.commands.size() == 2);
        assertEquals("555-0202", calledNumber(phoneApp.commands.get(1)));
    }

    /** The list of the numbers card shown, with its two rows. */
    private static ListView numbersShown() throws InterruptedException {
        ListView rows = TypedQueries.shown(ContactsChooseCardView.class).findViewById(R.id.float_list_choose);
        assertEquals(2, rows.getAdapter().getCount());
        return rows;
    }

    private static String calledNumber(String command) throws Exception {
        JSONObject sent = new JSONObject(command);
        assertEquals("phone.phone_call", sent.getString("intent"));
        return sent.getJSONObject("payload").getString("phone_num");
    }
}
