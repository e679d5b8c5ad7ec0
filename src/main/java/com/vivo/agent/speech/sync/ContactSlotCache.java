package com.vivo.agent.speech.sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.util.LogUtils2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of the phone's contacts, read once on a background thread and kept until clear().
 */
public class ContactSlotCache {

    private static final String TAG = "ContactSlotCache";
    private volatile String[] contacts;
    private int generation;

    public interface ContactCallback {
        void onContactsReady(String[] contacts);
    }

    public void requestContacts(final ContactCallback callback) {
        final String[] cached = contacts;
        if (cached != null) {
            callback.onContactsReady(cached);
            return;
        }
        final int gen;
        synchronized (this) {
            gen = generation;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] names = readContacts(BaseApplication.Companion.getInstance());
                synchronized (ContactSlotCache.this) {
                    if (gen == generation) {
                        contacts = names;
                    }
                }
                callback.onContactsReady(names);
            }
        }, "contact-slot").start();
    }

    public synchronized void clear() {
        generation++;
        contacts = null;
    }

    private static String[] readContacts(Context context) {
        Set<String> names = new LinkedHashSet<>();
        if (context == null) {
            return new String[0];
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name.trim());
                }
            }
        } catch (Exception e) {
            LogUtils2.w(TAG, "read contacts failed " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names.toArray(new String[0]);
    }
}
