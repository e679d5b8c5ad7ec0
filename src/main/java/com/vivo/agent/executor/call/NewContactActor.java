/*
 * Creates a contact from a voice command's 'contact' and 'phone_num' slots. executeCommand first
 * checks the contacts privacy switch; when it is off, it shows a prompt whose answer handleConfirm
 * handles. Otherwise isDeputyNumSupported routes the command in one of three ways: missing slots
 * are filled from the foreground app, the RECENT_NUM and RECENT_INCALL placeholders are resolved
 * through the dialer's status service, and a concrete name and number open the system insert
 * screen. isGettingRecent keeps a deferred lookup alive until onServiceConnected resumes it.
 * onForegroundEvent and handleEvent turn system-app replies into a displayed message and a
 * reported result.
 */
package com.vivo.agent.executor.call;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

class NewContactActor extends PhoneBaseActor {
    /**
     * True while a recent-number lookup waits for the dialer service. fillRecentSimFromLog sets it
     * before checking the service and clears it once the service is available.
     */
    private boolean isGettingRecent = false;

    public NewContactActor(String key) {
        super(key);
    }

    @Override
    protected void executeCommand() {
        // When contacts privacy is off, nothing is read or launched. A prompt offering to open
        // settings is shown instead, and its answer returns through the privacyConfirmPending
        // branch of handleConfirm.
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
        isDeputyNumSupported();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Resumes a lookup deferred because ensureServiceForPackage returned false. Without the
        // flag check, every service connection would start a lookup.
        if (isGettingRecent) {
            fillRecentSimFromLog();
        }
    }

    @Override
    protected void handleConfirm(SystemIntentCommand newcommand) {
        String confirm = newcommand.getPayload().get("confirm");
        newcommand.getSlot("intent");
        // A pending privacy prompt consumes this answer. Both commands are dropped and the turn
        // ends with 'success', whether the user chose settings ('1') or cancelled.
        if (privacyConfirmPending) {
            currentCommand = null;
            backupCommand = null;
            privacyConfirmPending = false;
            if (TextUtils.equals(confirm, "1")) {
                PrivacyManager.openPrivacySettings(AgentApplication.getContext());
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, false);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                EventDispatcher.getInstance()
                        .requestDisplay(context.getString(R.string.canceled));
                EventDispatcher.getInstance().onRespone("success");
            }
            return;
        }
        // backupCommand is the command saved when the insert screen was launched. Its confirm slot
        // later tells handleEvent whether to show saved or canceled.
        currentCommand = backupCommand;
        currentCommand.setSlot("confirm", confirm);
        sendCommand(currentCommand);
    }

    /**
     * Runs twice when slots are missing: onForegroundEvent calls back here after filling
     * phone_num, so the second pass reaches the launch branch if the filled value is a real number
     * and a contact name is present.
     */
    private void isDeputyNumSupported() {
        String name = currentCommand.getSlot("contact");
        String phone = currentCommand.getSlot("phone_num");
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)) {
            fillSlotFromForeground();
            return;
        }
        // These two values are placeholders, not numbers. fillRecentSimFromLog sends them as the
        // state_type query to get a real number.
        if (TextUtils.equals(phone, "RECENT_NUM") || TextUtils.equals(phone, "RECENT_INCALL")) {
            fillRecentSimFromLog();
        } else {
            LogUtils2.debug("NewContactActor", "TextUtils.equals(phone, RECENT_NUM) is  " + TextUtils.equals(phone, "RECENT_NUM"));
            Intent intent = new Intent(Intent.ACTION_INSERT,
                    ContactsContract.Contacts.CONTENT_URI);
            Bundle bundle = new Bundle();
            bundle.putString(ContactsContract.Intents.Insert.NAME, name);
            bundle.putString(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtras(bundle);
            if (ActivityFlagUtil.isNewTaskFlagNeeded()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            DataReportUtil.getInstance().reportPullEvent("com.android.contacts", "app", null, "2", currentCommand.getIntent(), true);
            // The password check is taken before launch. If no wait is needed, the success path
            // runs at once; otherwise the success message is not shown here.
            boolean waitSecretPwd = checkSecretPwdWait();
            EventDispatcher.getInstance().notifyAgent(0);
            ActivityLauncher.startActivitySafely(context, intent);
            // Kept so that handleConfirm can resend this command with the user's choice.
            backupCommand = currentCommand;
            if (!waitSecretPwd) {
                handleSecretPwdResult(true);
            }
        }
    }

    @Override
    protected void handleSecretPwdResult(boolean isSuccess) {
        // A failed password check reports 'permission_box' as the failure reason.
        if (isSuccess) {
            String nlgResult = context.getString(R.string.new_contacts_confirm);
            EventDispatcher.getInstance().requestDisplay(nlgResult);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            EventDispatcher.getInstance().onResponseForFailure("permission_box");
        }
    }

    private void fillRecentSimFromLog() {
        LogUtils2.debug("NewContactActor", "fillSlotFromRecent  ");
        // The flag and listener are set before the service check, so an unbound dialer service can
        // still trigger the retry through onServiceConnected.
        isGettingRecent = true;
        SystemAppBridge.getInstance().setListener(this);
        if (SystemAppBridge.getInstance().ensureServiceForPackage(PackageConstants.dialerPackage)) {
            isGettingRecent = false;
            String slot = currentCommand.getSlot("phone_num");
            // The phone_num placeholder becomes the state_type. A null result falls back to asking
            // the user again; a parsed event goes through onForegroundEvent to read its phone_num.
            SystemAppResponseEvent event = queryRecentStatus(slot);
            if (event == null) {
                fillFromForegroundFail();
            } else {
                onForegroundEvent(event, null);
            }
        }
    }

    /**
     * Serialises the whole current command, with state_type added, to JSON for the dialer status
     * call. A null or empty reply, including one left null by a caught exception, yields null;
     * otherwise the reply is parsed as a SystemAppResponseEvent.
     */
    protected SystemAppResponseEvent queryRecentStatus(String stateType) {
        currentCommand.setSlot("state_type", stateType);
        Gson gson = new Gson();
        String commandStr = gson.toJson(currentCommand);
        String status = null;
        try {
            status = SystemAppBridge.getInstance().getStatus(commandStr);
        } catch (Exception e) {
            LogUtils2.error("NewContactActor", e.getMessage(), e);
        }
        LogUtils2.debug("NewContactActor", "status is " + status);
        return TextUtils.isEmpty(status) ? null : gson.fromJson(status, SystemAppResponseEvent.class);
    }

    @Override
    protected boolean isMessageOrContactsApp(String packageName) {
        return TextUtils.equals(packageName, "com.android.mms") || TextUtils.equals(packageName, PackageConstants.dialerPackage);
    }

    @Override
    protected void fillFromForegroundFail() {
        // Used when no number could be found. The original utterance is asked back, and the turn
        // still ends with 'success'.
        EventDispatcher.getInstance().requestAsk(currentCommand.getContent());
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    protected void onForegroundEvent(SystemAppResponseEvent foregroundEvent, String foregroundApp) {
        String phone = foregroundEvent.getPayload().get("phone_num");
        currentCommand.setSlot("phone_num", phone);
        // An empty phone_num from the dialer ends with 'system_search_error'.
        if (!TextUtils.isEmpty(phone)) {
            isDeputyNumSupported();
        } else {
            EventDispatcher.getInstance().onResponseForFailure("system_search_error");
        }
    }

    @Override
    protected void handleEvent(SystemAppResponseEvent event) {
        String res = event.getRes();
        String confirm = currentCommand.getSlot("confirm");
        String content = null;
        // On 'success', a confirm value of '1' shows saved and anything else shows canceled. Any
        // other result shows the event's own NLG text, and res is reported unchanged.
        if (TextUtils.equals(res, "success")) {
            if (TextUtils.equals(confirm, "1")) {
                content = context.getString(R.string.contacts_saved);
            } else {
                content = context.getString(R.string.canceled);
            }
        } else {
            content = event.getNlg();
        }
        EventDispatcher.getInstance().requestDisplay(content);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
        EventDispatcher.getInstance().onRespone(res);
    }

    @Override
    public boolean supportsItem(LocalSceneItem item) {
        // Without contacts permission, READ and WRITE are both requested with code 105 and the
        // item is declined. privacyPermissionCallback receives the outcome.
        if (!PermissionRequester.hasContactsPermission()) {
            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            PermissionRequester.requestPermission(permissions, 105, null, privacyPermissionCallback);
            return false;
        }
        return super.supportsItem(item);
    }
}
