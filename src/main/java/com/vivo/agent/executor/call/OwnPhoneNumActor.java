/*
 * Opens the phone owner's own contact card. After the same contacts-privacy check as the other
 * call actors, executeCommand queries the profile provider. When a profile row exists, its lookup
 * URI opens in the contacts detail screen. When no row exists or the query fails, the profile
 * editor opens so the user can create one. Each path shows its own message, hides the float window
 * and reports 'success'.
 */
package com.vivo.agent.executor.call;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.util.LogUtils2;

public class OwnPhoneNumActor extends PhoneBaseActor {

    public OwnPhoneNumActor(String key) {
        super(key);
    }

    @Override
    protected void executeCommand() {
        // With contacts privacy off, a prompt pointing to settings is shown and the profile query
        // never runs.
        if (!PrivacyManager.isPrivacyEnabled("privacy_contacts")) {
            requestConfirmAndSetPending(
                    currentCommand.getIntent(),
                    "",
                    context.getString(R.string.privacy_setting_guide,
                            context.getString(R.string.settings_privacy_contacts_title)),
                    context.getString(R.string.goto_set),
                    context.getString(R.string.cancel)
            );
            return;
        }
        Context mContext = AgentApplication.getContext();
        Uri result = queryProfileUri(mContext);
        if (result != null) {
            openOwnDetail(result, mContext);
        } else {
            openProfileEditor(mContext);
        }
    }

    /**
     * Returns null when the cursor is null or empty, or when the query throws. Otherwise it builds
     * a lookup URI from the first row's _ID (column 0) and LOOKUP_KEY (column 1), which match the
     * PROJECTION order. A returned cursor is closed in finally.
     */
    public Uri queryProfileUri(Context context) {
        Uri profileUri = null;
        Cursor cursor = null;
        try {
            final String[] PROJECTION = new String[]{ContactsContract.Profile._ID,
                    ContactsContract.Profile.LOOKUP_KEY, ContactsContract.Profile.PHOTO_ID,
                    ContactsContract.Profile.DISPLAY_NAME};
            cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is used, because break leaves after a single pass.
                while (cursor.moveToFirst()) {
                    profileUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
                    LogUtils2.info("OwnPhoneNumActor", "has Profile data");
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils2.error("OwnPhoneNumActor", "error is ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profileUri;
    }

    /**
     * 拉起联系人的编辑页
     *
     * @param mContext 上下文
     */
    private void openProfileEditor(Context mContext) {
        LogUtils2.info("OwnPhoneNumActor", "startProfileContact");
        // ACTION_INSERT on Profile.CONTENT_URI, aimed at the contacts editor with the
        // newLocalProfile and is_profile_contact extras, creates the owner profile rather than an
        // ordinary contact.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Profile.CONTENT_URI);
        intent.setClassName("com.android.contacts", "com.android.contacts.activities.ContactEditorActivity");
        intent.putExtra("newLocalProfile", true);
        intent.putExtra("is_profile_contact", true);
        // The caller passes the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK is
        // needed to start the editor.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(mContext, intent);
        EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.own_phone_num_edit_open));
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * 拉起联系人详情页面
     *
     * @param uri      profile的uri
     * @param mContext 上下文
     */
    private void openOwnDetail(Uri uri, Context mContext) {
        LogUtils2.info("OwnPhoneNumActor", "startOwnDetailContact");
        // Shows the lookup URI from queryProfileUri in the contacts detail activity, marked with
        // is_profile_contact.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName("com.android.contacts", "com.android.contacts.ViewContactActivity");
        intent.putExtra("is_profile_contact", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(mContext, intent);
        EventDispatcher.getInstance().requestDisplay(mContext.getString(R.string.own_phone_num_profile_open));
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
        EventDispatcher.getInstance().onRespone("success");
    }
}
