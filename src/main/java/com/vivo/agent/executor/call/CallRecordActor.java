/*
 * Handles voice commands about the call log, judging by the delete-record prompts it builds.
 * executeCommand checks the call privacy switch first. onForegroundEvent fills the phone_num,
 * contacts_id and contact slots from the foreground app, then either sends by number or looks the
 * contact up with ContactUtil. handleEvent maps the app's reply string to a local code and shows
 * success text, an error, or a delete confirmation. sendCommand is overridden to call
 * checkSecretPwdWait before the base send, including the send in fillFromForegroundFail, and
 * supportsItem requires both contacts and call-log permissions before deferring to the base check.
 */
package com.vivo.agent.executor.call;

import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.intentparser.message.ContactUtil;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录
 */
class CallRecordActor extends PhoneBaseActor{

    public CallRecordActor(String actionId) {
        super(actionId);
    }

    @Override
    protected boolean supportsContactSelection() {
        return false;
    }

    @Override
    protected void executeCommand() {
        if (!PrivacyManager.isPrivacyEnabled("privacy_call")) {
            requestConfirmWithIntent(currentCommand.getIntent(), "", context.getString(R.string.privacy_setting_guide, context.getString(R.string.settings_privacy_call_title)), context.getString(R.string.goto_set), context.getString(R.string.cancel));
        } else {
            handleContactSlots();
        }
    }

    /**
     * Shows the no-record-for-this-contact text and ends with a success response rather than a
     * failure; the src argument is not used.
     */
    @Override
    protected void notifyContactNotFound(String contacts_name , String src) {
        String content = context.getString(R.string.contacts_not_find_contacts_record , contacts_name);
        EventDispatcher.getInstance().requestDisplay(content);
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * When the foreground fill fails, the command is sent unchanged through the overriding
     * sendCommand below.
     */
    @Override
    protected void fillFromForegroundFail() {
        sendCommand(currentCommand);
    }

    @Override
    protected void sendCommand(SystemIntentCommand command) {
        // checkSecretPwdWait runs before the base send whenever this actor's sendCommand is
        // called.
        checkSecretPwdWait();
        super.sendCommand(command);
    }

    @Override
    protected void onForegroundEvent(SystemAppResponseEvent event , String res) {
        String id = event.getPayload().get("contacts_id");
        String contact_id = event.getPayload().get("contact");
        String contacts_name = event.getPayload().get("contacts_name");
        String phone_num = event.getPayload().get("phone_num");

        // Slots are written before branching, so they are overwritten with the payload values even
        // when both phone_num and contacts_name are empty.
        currentCommand.setSlot("phone_num" , phone_num);

        currentCommand.setSlot("contacts_id" , id);
        currentCommand.setSlot("contact" , TextUtils.isEmpty(contact_id) ? contacts_name : contact_id);

        if (!TextUtils.isEmpty(phone_num)) {
            sendCommandWithNumber(phone_num);
        } else if (!TextUtils.isEmpty(contacts_name)) {
            // contactList is replaced with a fresh list that ContactUtil fills for this id and
            // name; only the first entry is passed on, with total "1".
            contactList = new ArrayList<>();
            ContactUtil.getPhoneListByContactsId(context, true, contactList, id, contacts_name, null, true);
            if (contactList.isEmpty()) {
                notifyContactNotFound(contacts_name, "1");
                return;
            }
            handleContactResult(contactList.get(0) , "1");
        }
    }

    @Override
    protected void handleEvent(SystemAppResponseEvent event) {
        // Reply strings map to local codes; any other string leaves resCode at -1, which matches
        // no case below, so nothing happens.
        final int SUCCESS = 0;
        final int FAILURE = 1;
        final int USER_SELECT = 2;
        final int USER_CONFIRM = 3;
        int resCode = -1;
        String res = event.getRes();
        switch (res) {
            case "success":
                resCode = SUCCESS;
                break;
            case "failure":
                resCode = FAILURE;
                break;
            case "userselectaction":
                resCode = USER_SELECT;
                break;
            case "userconfirmaction":
                resCode = USER_CONFIRM;
                break;
        }

        switch (resCode) {
            case SUCCESS: {
                String success = event.getPayload().get("success");
                String content = currentCommand.getContent();
                // A PRIVACY_CONTACT success replaces the command's content text with the
                // privacy-contact deletion message.
                if (TextUtils.equals(success, "PRIVACY_CONTACT")) {
                    content = context.getString(R.string.phone_delete_privacy_contact);
                }
                EventDispatcher.getInstance().requestDisplay(content);
                EventDispatcher.getInstance().onRespone(res);
                break;
            }
            case FAILURE: {
                String errorType = event.getPayload().get("error");
                String content = getErrorMessage(errorType);
                // A PRIVACY_CONTACT failure speaks the error through requestNlg after notifyAgent
                // and sends no onRespone; PRIVACY_CONTACT_CANCEL only responds; other errors show
                // the message and then respond.
                if (TextUtils.equals(errorType, "PRIVACY_CONTACT")) {
                    EventDispatcher.getInstance().notifyAgent(7);
                    EventDispatcher.getInstance().requestNlg(content, true);
                } else if (TextUtils.equals(errorType, "PRIVACY_CONTACT_CANCEL")) {
                    //点击取消
                    EventDispatcher.getInstance().onRespone(res);
                }  else {
                    EventDispatcher.getInstance().requestDisplay(content);
                    EventDispatcher.getInstance().onRespone(res);
                }
                break;
            }

            // A selection request is left without action here.
            case USER_SELECT:
                break;
            case USER_CONFIRM: {
                // The prompt uses the first of these that is set: contact, then phone_num, then
                // the record type. E.g. an empty contact and phone_num with record "missed" gives
                // the delete-all-missed text; with none set the prompt stays empty.
                String content = "";
                String contact_id = currentCommand.getPayload().get("contact");
                String number = currentCommand.getPayload().get("phone_num");
                String record = currentCommand.getPayload().get("record");
                if (!TextUtils.isEmpty(contact_id)) {
                    content = context.getString(R.string.phone_delete_contacts_record, contact_id);
                } else if (!TextUtils.isEmpty(number)) {
                    content = context.getString(R.string.phone_delete_contacts_record, number);
                } else if (TextUtils.equals(record, "record")) {
                    content = context.getString(R.string.phone_delete_all_record);
                } else if (TextUtils.equals(record, "missed")) {
                    content = context.getString(R.string.phone_delete_all_missed);

                }

                // backupCommand holds the command that is waiting for confirmation.
                backupCommand = currentCommand;

                String positiveText = context.getString(R.string.msg_delete_confirm_positive);
                String negativeText = context.getString(R.string.msg_delete_confirm_negative);
                requestExecuteConfirm(currentCommand.getIntent(), currentCommand.getPackageName(), content, positiveText, negativeText);
                break;
            }
        }
    }

    @Override
    protected boolean isMessageOrContactsApp(String pkg){
        return TextUtils.equals("com.android.contacts", pkg)
                || TextUtils.equals(PackageConstants.dialerPackage, pkg);
    }

    @Override
    public boolean supportsItem(LocalSceneItem item) {
        boolean contactsGranted = PermissionRequester.hasContactsPermission();
        boolean callLogGranted = PermissionRequester.hasCallLogPermission();
        // Only the missing permissions are requested; e.g. with contacts granted and call log not,
        // the second and third flags are false and true.
        if (!contactsGranted || !callLogGranted) {
            List<String> permissionList = getRequiredPermissions(false, !contactsGranted,
                    !callLogGranted, false);
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);

            PermissionRequester.requestPermission(permissions,
                    104, null ,
                    privacyPermissionCallback);
            return false;
        } else {
            return super.supportsItem(item);
        }
    }
}
