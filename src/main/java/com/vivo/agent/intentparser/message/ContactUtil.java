package com.vivo.agent.intentparser.message;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads contacts and their numbers from the contacts provider.
 */
public class ContactUtil {
    private static final String TAG = "ContactUtil";

    /**
     * Fills contactList with the contacts of the given id (or, without an id, of the given display
     * name), each with its numbers; the contact's primary number is its default one (the first when
     * none is primary). With needNumber, contacts without a number are left out. tag, when given,
     * keeps only the numbers of that label. Returns whether a contact was found.
     */
    public static boolean getPhoneListByContactsId(Context context, boolean needNumber, List<Contact> contactList,
            String contactsId, String contactsName, String tag, boolean withEncrypt) {
        if (context == null || contactList == null || (TextUtils.isEmpty(contactsId) && TextUtils.isEmpty(contactsName))) {
            return false;
        }
        String selection;
        String arg;
        if (!TextUtils.isEmpty(contactsId)) {
            selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
            arg = contactsId;
        } else {
            selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?";
            arg = contactsName;
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY};
        Map<String, Contact> found = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, selection, new String[]{arg}, null);
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                String label = cursor.getString(3);
                if (!TextUtils.isEmpty(tag) && !TextUtils.equals(tag, label)) {
                    continue;
                }
                Contact contact = found.get(id);
                if (contact == null) {
                    contact = new Contact(id, name, "", new ArrayList<>());
                    found.put(id, contact);
                }
                if (!TextUtils.isEmpty(number)) {
                    PhoneInfo info = new PhoneInfo(number, "", label);
                    info.setName(name);
                    info.setDefaultPhone(cursor.getInt(4) == 1 ? 1 : 0);
                    contact.getPhoneInfoList().add(info);
                }
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "query contact " + arg + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Contact contact : found.values()) {
            List<PhoneInfo> numbers = contact.getPhoneInfoList();
            if (needNumber && numbers.isEmpty()) {
                continue;
            }
            if (!numbers.isEmpty() && contact.getDefaultPhoneNum() == null) {
                numbers.get(0).setDefaultPhone(1);
            }
            contactList.add(contact);
        }
        return !contactList.isEmpty();
    }
}
