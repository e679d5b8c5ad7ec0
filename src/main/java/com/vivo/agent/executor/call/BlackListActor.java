/*
 * Handles voice commands that add a contact or phone number to the blacklist. supportsItem gates
 * on contacts permission and on the item's executable flag. executeCommand checks the contacts
 * privacy switch before passing on to the inherited handleContactSlots. onForegroundEvent copies
 * contact details from the foreground app's payload into slots on currentCommand. handleEvent
 * turns the app's reply into a confirmation prompt, a success message or the inherited response
 * handling, and handleContactResult refuses SIM contacts instead of sending them.
 */
package com.vivo.agent.executor.call;

import android.Manifest;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BlackListActor extends PhoneBaseActor{
    public BlackListActor(String actionId) {
        super(actionId);
    }

    @Override
    protected boolean supportsContactSelection() {
        return false;
    }

    @Override
    public boolean supportsItem(LocalSceneItem item) {
        Map<String, String> nlg = item.getNlg();
        // Without contacts permission the request is started and false is returned, so the item is
        // not taken now; the result arrives through the shared privacyPermissionCallback field.
        if (!PermissionRequester.hasContactsPermission()) {
            PermissionRequester.requestPermission(new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS},
                    100, null,
                    privacyPermissionCallback);
            return false;
        } else {
            // A missing or non-numeric executable value stays 0 because the parse exception is
            // swallowed, so such items are treated as runnable.
            int executable = 0;
            try {
                executable = Integer.parseInt(item.getExecutable());
            } catch (Exception e) {
            }
            // An executable value of 1 only asks the nlg "text" and reports success without
            // running anything; e.g. "1" returns false, while "0" or "abc" returns true.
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

    @Override
    protected void executeCommand() {
        // With the contacts privacy switch off, the user gets a go-to-settings prompt whose guide
        // text names the contacts privacy title, and the command is not run.
        if (!PrivacyManager.isPrivacyEnabled("privacy_contacts")) {
            requestConfirmWithIntent(currentCommand.getIntent(), "", context.getString(R.string.privacy_setting_guide, context.getString(R.string.settings_privacy_contacts_title)), context.getString(R.string.goto_set), context.getString(R.string.cancel));
        } else {
            handleContactSlots();
        }
    }

    @Override
    public boolean isHandledAction(LocalSceneItem item) {
        final String action = item.getAction();

        return super.isHandledAction(item) ||
                TextUtils.equals(action, "phone.black_list") ||
                TextUtils.equals(action, "contacts.phone_black_list");
    }

    @Override
    protected void onForegroundEvent(SystemAppResponseEvent event , String res) {
        // Any of these payload values may be null; the slots below are written either way.
        String id = event.getPayload().get("contacts_id");
        String contact_id = event.getPayload().get("contact");
        String contacts_name = event.getPayload().get("contacts_name");
        String phone_num = event.getPayload().get("phone_num");

        String[] content = event.getContents();
        // Empty entries are dropped so a contents array of only blanks counts as no match; e.g.
        // {"", "a"} becomes {"a"} and {"", null} becomes an empty array.
        if (content != null) {
            List<String> list = new ArrayList<>();
            for (String s : content) {
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
            content = new String[list.size()];
            list.toArray(content);
        }

        currentCommand.setSlot("contacts_id", id);
        // The contact slot prefers the payload's contact value and falls back to contacts_name
        // when that is empty.
        currentCommand.setSlot("contact", TextUtils.isEmpty(contact_id) ? contacts_name : contact_id);
        currentCommand.setSlot("phone_num", phone_num);

        // A number takes priority over a name; if both are empty nothing more happens here.
        if (!TextUtils.isEmpty(phone_num)) {
            sendCommandWithNumber(phone_num);
        } else if (!TextUtils.isEmpty(contacts_name)) {
            String contact_py = event.getPayload().get("contact_py");
            if (content != null) {
                if (content.length == 0) {
                    notifyContactNotFound(contacts_name , contact_py);
                } else {
                    // A non-empty match list goes on with a null contact and total "1", which
                    // handleContactResult treats as non-SIM and sends as currentCommand.
                    handleContactResult(null, "1");
                }
            } else {
                notifyContactNotFound(contacts_name , contact_py);
            }
        }
    }

    @Override
    protected void handleContactResult(Contact mContact, String totalNum) {
        // Only a non-null SIM contact is refused; a null contact, as passed from
        // onForegroundEvent, is sent on.
        boolean isSimContact = mContact != null && mContact.isSimContact();

        if (isSimContact) {
            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.not_support_sim_blacklist));
            EventDispatcher.getInstance().onRespone("success");
            LogUtils2.debug("BlackListActor", "add sim contact to blacklist");
        } else {
            sendCommand(currentCommand);
        }
    }

    @Override
    protected void handleEvent(SystemAppResponseEvent event) {
        LogUtils2.debug("BlackListActor", "res is " + event.getRes());
        // The confirmation prompt names the contact slot when it is set and otherwise uses the
        // generic number wording.
        if (TextUtils.equals(event.getRes(), "userconfirmaction")) {
            String content;
            currentCommand.getSlot("phone_num");
            String contacts_name = currentCommand.getSlot("contact");

            if (!TextUtils.isEmpty(contacts_name)) {
                content = context.getString(R.string.contacts_blacklist_confirm_name, contacts_name);
            } else {
                content = context.getString(R.string.contacts_blacklist_confirm_number);
            }

            // backupCommand keeps the command being confirmed and is set before requestConfirm is
            // called.
            backupCommand = currentCommand;
            requestConfirm("contacts.phone_black_list", currentCommand.getPackageName(), content);

        } else if (TextUtils.equals(event.getRes(), "success")) {
            EventDispatcher.getInstance().requestDisplay(context.getString(R.string.contacts_blacklist_added));
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500 , true);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            // Any other result, including failures, goes to the inherited handleResponse.
            handleResponse(event);
        }
    }
}
