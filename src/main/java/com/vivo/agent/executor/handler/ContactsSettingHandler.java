/*
 * Opens one of two fixed screens of the contacts app, chosen by the command's
 * "contacts_operation": "merge" opens the preference screen and "copy" opens the vCard
 * import/export screen. An empty or unrecognized value reports "nlu_data_error" without any jump.
 * After either jump the reply text is spoken, the min float window dismissed and success reported.
 * Both openers call prepareForJump before building their intent.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class ContactsSettingHandler extends AbsSettingHandler {
    private final String TAG = "ContactsHandler";

    public ContactsSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {

        IntentCommand mIntentCommand = new Gson().fromJson(command, IntentCommand.class);
        String nlgText = mIntentCommand.getNlg();

        String contactsOperation = mIntentCommand.getPayload().get("contacts_operation");
        if (TextUtils.isEmpty(contactsOperation)) {
            LogUtils2.info(TAG, "ContactsHandler contacts_operation is empty");
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }

        // Only these two exact values are accepted; anything else fails the same way as an empty
        // value.
        if ("merge".equals(contactsOperation)) {
            openMergePage();
        } else if ("copy".equals(contactsOperation)) {
            openVcardImportPage();
        } else {
            LogUtils2.info(TAG, "ContactsHandler contacts_operation is null");
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }

        // Success is reported right after the launch call; the return value of startActivitySafely
        // is not checked.
        EventDispatcher.getInstance().requestNlg(nlgText, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        EventDispatcher.getInstance().onRespone("success");
    }

    private void openMergePage() {
        prepareForJump();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.contacts", "com.android.contacts.preference.ContactsPreferenceTempActivity"));
        // setFlags replaces all intent flags; the new-task flag is added only when the device
        // utility asks for it.
        if (ActivityFlagUtil.shouldAddNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    private void openVcardImportPage() {
        prepareForJump();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.contacts", "com.vivo.contacts.vcard.ImportExportActivity"));
        if (ActivityFlagUtil.shouldAddNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(appContext, intent);
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }
}
