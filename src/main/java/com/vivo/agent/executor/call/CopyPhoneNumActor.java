/*
 * Copies a contact's phone number to the clipboard on voice request. supportsItem gates on
 * contacts permission and on the item's executable flag, and executeCommand goes straight to the
 * inherited handleContactSlots. onForegroundEvent picks a number from the foreground app's payload
 * or contents. sendCommandWithNumber is overridden so that the number paths here end in
 * copyToClipboard instead of a command send. copyToClipboard posts the copy to a short-lived
 * background thread, which reports success or failure and then quits.
 */
package com.vivo.agent.executor.call;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.ContactUtil;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;

import java.util.ArrayList;
import java.util.Map;

class CopyPhoneNumActor extends PhoneBaseActor{
    public CopyPhoneNumActor(String actionId) {
        super(actionId);
    }

    @Override
    protected void executeCommand() {
        handleContactSlots();
    }

    @Override
    protected void handleContactResult(Contact mContact , String totalNum) {
        // Encrypted contacts are not copied: the privacy message is shown and the request still
        // ends with success. Otherwise the base handling receives the contact with the total
        // forced to "1", whatever totalNum was.
        boolean isEncrypted = mContact.isEncrypt();
        if (isEncrypted) {
            String content = context.getString(R.string.phone_privacy_contact);
            EventDispatcher.getInstance().requestDisplay(content);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            super.handleContactResult(mContact , "1");
        }
    }

    @Override
    protected void onForegroundEvent(SystemAppResponseEvent event , String res) {
        String id = event.getPayload().get("contacts_id");
        String contact_id = event.getPayload().get("contact");
        String contacts_name = event.getPayload().get("contacts_name");
        String phone_num = event.getPayload().get("phone_num");

        String[] content = event.getContents();

        // Slots are set before branching; contact falls back to contacts_name when the payload's
        // contact is empty.
        currentCommand.setSlot("contacts_id", id);
        currentCommand.setSlot("contact", TextUtils.isEmpty(contact_id) ? contacts_name : contact_id);
        currentCommand.setSlot("phone_num", phone_num);

        if (!TextUtils.isEmpty(phone_num)) {
            sendCommandWithNumber(phone_num);
        } else if (!TextUtils.isEmpty(contacts_name)) {
            String contact_py = event.getPayload().get("contact_py");
            // Null or empty contents mean not found, and exactly one entry is copied directly,
            // e.g. {"x"} copies "x". Several entries lead to a privacy check and a ContactUtil
            // lookup, and the first match from that lookup is used.
            if (content != null) {
                if (content.length == 0) {
                    notifyContactNotFound(contacts_name , contact_py);
                } else if (content.length == 1) {
                    currentCommand.setSlot("phone_num" , content[0]);
                    sendCommandWithNumber(content[0]);
                } else {
                    // With the contacts privacy switch off, several candidates lead to the
                    // settings prompt instead of a lookup.
                    if (!PrivacyManager.isPrivacyEnabled("privacy_contacts")) {
                        requestConfirmWithIntent(currentCommand.getIntent(), "", context.getString(R.string.privacy_setting_guide, context.getString(R.string.settings_privacy_contacts_title)), context.getString(R.string.goto_set), context.getString(R.string.cancel));
                    } else {
                        contactList = new ArrayList<>();
                        ContactUtil.getPhoneListByContactsId(context, true, contactList, id, contacts_name, null, true);
                        if (contactList.isEmpty()) {
                            notifyContactNotFound(contacts_name , contact_py);
                        } else {
                            handleContactResult(contactList.get(0) , "1");
                        }
                    }
                }
            } else {
                notifyContactNotFound(contacts_name , contact_py);
            }
        }
    }

    @Override
    protected void sendCommandWithNumber(String phone_num) {
        copyToClipboard(phone_num);
    }

    private void copyToClipboard(final String mPhoneNum) {
        // A new HandlerThread is made for each copy and started before its looper is read;
        // quitSafely in finally ends it after the single posted task, whether the copy succeeded
        // or threw.
        final HandlerThread handlerThread = new HandlerThread("CopyPhoneThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text" , mPhoneNum);

                    cm.setPrimaryClip(clipData);
                    EventDispatcher.getInstance().requestDisplay(context.getString(R.string.phone_number_copied));
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
                    EventDispatcher.getInstance().onRespone("success");
                } catch (Exception e) {
                    EventDispatcher.getInstance().requestDisplay(context.getString(R.string.msg_param_error));
                    EventDispatcher.getInstance().onResponseForFailure("copy_phone_err");
                    LogUtils2.error("CopyPhoneNumActor", "copy to clipboard exception!" , e);
                } finally {
                    handlerThread.quitSafely();
                }
            }
        });
    }

    @Override
    public boolean supportsItem(LocalSceneItem item) {
        if (!PermissionRequester.hasContactsPermission()) {
            PermissionRequester.requestPermission(new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS},
                    102, null ,
                    privacyPermissionCallback);
            return false;
        } else {
            Map<String, String> nlg = item.getNlg();
            // An executable value that is missing or fails to parse stays 0 and returns true;
            // exactly 1 only asks the nlg "text", reports success and returns false.
            int executable = 0;
            try {
                executable = Integer.parseInt(item.getExecutable());
            } catch (Exception e) {
            }
            if (executable == 1) {
                if (nlg != null) {
                    String ask = nlg.get("text");
                    EventDispatcher.getInstance().requestAsk(ask);
                }
                EventDispatcher.getInstance().onRespone("success");
                return false;
            } else {
                return true;
            }
        }
    }
}
