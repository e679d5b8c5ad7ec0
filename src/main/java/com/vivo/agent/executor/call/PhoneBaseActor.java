package com.vivo.agent.executor.call;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.Contact;
import com.vivo.agent.intentparser.message.ContactUtil;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.privacy.PermissionResultCallback;
import com.vivo.agent.privacy.PrivacyManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the phone actors (answer, dial pad, contacts, call records...), which drive the phone
 * app through its command service and hear its answers through the bridge.
 * A command "phone.&lt;name&gt;" or "contacts.&lt;name&gt;" goes to the actor whose class is
 * "&lt;Name&gt;Actor" (the name's words in camel case: "phone.black_list" is BlackListActor,
 * "phone.phone_answer" PhoneAnswerActor), one object per actor: {@link #getActor} finds it,
 * {@link #handleItem} runs it. The actor turns the scene into a SystemIntentCommand (intent, nlg
 * as content, slots as payload) for the phone app; the app's answer comes back in
 * {@link #onEvent}. A confirmation the actor asks for is answered by the same command with the
 * slot "confirm" ("1" yes), which {@link #handleConfirm} takes.
 */
public abstract class PhoneBaseActor implements SystemAppBridge.ConnectionCallback {
    private static final String TAG = "PhoneBaseActor";

    private static final Map<String, PhoneBaseActor> sActors = new LinkedHashMap<>();

    protected final String actionId;
    protected final Context context;
    protected SystemIntentCommand currentCommand;
    /** The command kept while a confirmation card waits for the user's answer. */
    protected SystemIntentCommand backupCommand;
    protected List<Contact> contactList;
    /** True while a command waits for the phone app's service to connect. */
    protected boolean waitingForService;
    /** True while the foreground app is to be asked once the bind to it completes. */
    private boolean waitingForForeground;
    /** True once the foreground app was asked for the current command: it is asked once. */
    private boolean foregroundAsked;
    /** True while the privacy-settings guide waits for the user's answer. */
    protected boolean privacyConfirmPending;
    private LocalSceneItem pendingItem;

    /** Runs the declined item again once the requested permissions are all granted. */
    protected final PermissionResultCallback privacyPermissionCallback = new PermissionResultCallback() {
        @Override
        public void onRequestPermissionsResult(int resultCode, String[] message, int[] grantResults) {
            LocalSceneItem item = pendingItem;
            pendingItem = null;
            boolean granted = grantResults != null && grantResults.length > 0;
            if (grantResults != null) {
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (granted && item != null) {
                handleItem(item);
            } else {
                EventDispatcher.getInstance().onResponseForFailure("permission_denied");
            }
        }
    };

    public PhoneBaseActor(String actionId) {
        this.actionId = actionId;
        this.context = AgentApplication.getContext();
    }

    /** The actor of a "phone.*" or "contacts.*" action, or null. */
    public static synchronized PhoneBaseActor getActor(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        String name = actorName(action);
        PhoneBaseActor actor = sActors.get(name);
        if (actor != null) {
            return actor;
        }
        String actionId = "phone." + name;
        switch (name) {
            case "black_list":
            case "phone_black_list":
                actor = new BlackListActor("phone.black_list");
                break;
            case "call_record":
                actor = new CallRecordActor(actionId);
                break;
            case "contact":
                actor = new ContactActor("contacts.contact");
                break;
            case "copy_phone_num":
                actor = new CopyPhoneNumActor(actionId);
                break;
            case "keypad":
                actor = new KeypadActor(actionId);
                break;
            case "new_contact":
                actor = new NewContactActor("contacts.new_contact");
                break;
            case "own_phone_num":
                actor = new OwnPhoneNumActor(actionId);
                break;
            case "phone_answer":
                actor = new PhoneAnswerActor(actionId);
                break;
            case "phone_call":
                actor = new PhoneCallActor(actionId);
                break;
            default:
                return null;
        }
        sActors.put(name, actor);
        return actor;
    }

    private static String actorName(String action) {
        String name = action.substring(action.indexOf('.') + 1);
        return "phone_black_list".equals(name) ? "black_list" : name;
    }

    public boolean isHandledAction(LocalSceneItem item) {
        String action = item.getAction();
        return TextUtils.equals(action, actionId)
                || (action != null && TextUtils.equals(actorName(action), actorName(actionId)));
    }

    /**
     * Whether the actor runs the item now. Executable "1" only asks the nlg "text" question and
     * declines.
     */
    public boolean supportsItem(LocalSceneItem item) {
        if ("1".equals(item.getExecutable())) {
            Map<String, String> nlg = item.getNlg();
            if (nlg != null) {
                EventDispatcher.getInstance().requestAsk(nlg.get("text"));
            }
            EventDispatcher.getInstance().onRespone("success");
            return false;
        }
        return true;
    }

    /** Runs a scene: the answer to a pending confirmation, or a new command. */
    public void handleItem(LocalSceneItem item) {
        SystemIntentCommand command = toCommand(item);
        if (command.getSlot("confirm") != null && (backupCommand != null || privacyConfirmPending)) {
            handleConfirm(command);
            return;
        }
        pendingItem = item;
        if (!supportsItem(item)) {
            return;
        }
        pendingItem = null;
        currentCommand = command;
        backupCommand = null;
        waitingForForeground = false;
        foregroundAsked = false;
        executeCommand();
    }

    protected SystemIntentCommand toCommand(LocalSceneItem item) {
        Map<String, String> payload = new HashMap<>();
        if (item.getSlot() != null) {
            payload.putAll(item.getSlot());
        }
        String nlg = item.getNlg() == null ? null : item.getNlg().get("text");
        String packageName = item.getAction() != null && item.getAction().startsWith("contacts.")
                ? "com.android.contacts" : PackageConstants.dialerPackage;
        return new SystemIntentCommand(0, 0, nlg, item.getAction(), payload, packageName, "", false);
    }

    protected void executeCommand() {
        handleContactSlots();
    }

    /**
     * A number in the slots is used as it is; a contact name is looked up in the contacts (none:
     * not found; several: the user chooses where the actor allows it); without either the slots
     * are taken from the foreground app.
     */
    protected void handleContactSlots() {
        String phone = currentCommand.getSlot("phone_num");
        String name = currentCommand.getSlot("contact");
        if (!TextUtils.isEmpty(phone)) {
            sendCommandWithNumber(phone);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            fillSlotFromForeground();
            return;
        }
        contactList = new ArrayList<>();
        ContactUtil.getPhoneListByContactsId(context, true, contactList, currentCommand.getSlot("contacts_id"), name, null, true);
        if (contactList.isEmpty()) {
            notifyContactNotFound(name, currentCommand.getSlot("contact_py"));
        } else if (contactList.size() == 1 || !supportsContactSelection()) {
            handleContactResult(contactList.get(0), String.valueOf(contactList.size()));
        } else {
            backupCommand = currentCommand;
            Map<String, String> slots = new HashMap<>();
            slots.put("intent", currentCommand.getIntent());
            EventDispatcher.getInstance().requestAsk(context.getString(R.string.contacts_choose_which, name));
            EventDispatcher.getInstance().refreshNluSlot(slots);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    protected boolean supportsContactSelection() {
        return true;
    }

    protected void handleContactResult(Contact contact, String totalNum) {
        if (contact != null) {
            currentCommand.setSlot("contacts_id", contact.getId());
            currentCommand.setSlot("contact", contact.getName());
            currentCommand.setSlot("phone_num", contact.getDefaultPhoneNum());
        }
        currentCommand.setSlot("total_num", totalNum);
        sendCommandWithNumber(currentCommand.getSlot("phone_num"));
    }

    protected void sendCommandWithNumber(String phoneNum) {
        currentCommand.setSlot("phone_num", phoneNum);
        sendCommand(currentCommand);
    }

    protected void notifyContactNotFound(String contactsName, String contactPy) {
        EventDispatcher.getInstance().requestDisplay(context.getString(R.string.contacts_not_find_contact, contactsName));
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Asks the foreground contacts or message app which contact or number it shows, once per
     * command: what is still missing after that is asked of the user.
     */
    protected void fillSlotFromForeground() {
        String foreground = EventDispatcher.getInstance().getCurrentApp();
        if (foregroundAsked || !isMessageOrContactsApp(foreground)) {
            fillFromForegroundFail();
            return;
        }
        SystemAppBridge.getInstance().setListener(this);
        if (!SystemAppBridge.getInstance().ensureServiceForPackage(foreground)) {
            // A bind just started: the app is asked once connected (onServiceConnected).
            waitingForForeground = SystemAppBridge.isBound;
            if (!waitingForForeground) {
                fillFromForegroundFail();
            }
            return;
        }
        currentCommand.setSlot("state_type", "foreground");
        foregroundAsked = true;
        String status = SystemAppBridge.getInstance().getStatus(new Gson().toJson(currentCommand));
        if (TextUtils.isEmpty(status)) {
            fillFromForegroundFail();
        } else {
            onForegroundEvent(new Gson().fromJson(status, SystemAppResponseEvent.class), foreground);
        }
    }

    protected boolean isMessageOrContactsApp(String packageName) {
        return TextUtils.equals(packageName, "com.android.contacts")
                || TextUtils.equals(packageName, "com.android.mms");
    }

    protected void fillFromForegroundFail() {
        EventDispatcher.getInstance().requestAsk(currentCommand.getContent());
        EventDispatcher.getInstance().onRespone("success");
    }

    protected void onForegroundEvent(SystemAppResponseEvent event, String foregroundApp) {
        Map<String, String> payload = event.getPayload();
        String phone = payload == null ? null : payload.get("phone_num");
        if (TextUtils.isEmpty(phone)) {
            fillFromForegroundFail();
        } else {
            sendCommandWithNumber(phone);
        }
    }

    protected void sendCommand(SystemIntentCommand command) {
        waitingForService = !SystemAppBridge.isBound;
        SystemAppBridge.getInstance().execute(new Gson().toJson(command), this);
    }

    @Override
    public void onServiceConnected() {
        waitingForService = false;
        if (waitingForForeground) {
            waitingForForeground = false;
            // On the main thread after the bridge's connection callback, which sends its own
            // pending command: the bridge is not to be switched while that callback still runs.
            TaskExecutor.getInstance().scheduleOnMain(this::fillSlotFromForeground);
        }
    }

    /** The phone app's answer: a result word ("success") or a response JSON. */
    @Override
    public void onEvent(String eventStatus) {
        if (currentCommand == null || TextUtils.isEmpty(eventStatus)) {
            return;
        }
        String json = eventStatus;
        if (!eventStatus.trim().startsWith("{")) {
            try {
                json = new JSONObject().put("res", eventStatus).toString();
            } catch (Exception e) {
                return;
            }
        }
        SystemAppResponseEvent event;
        try {
            event = new Gson().fromJson(json, SystemAppResponseEvent.class);
        } catch (Exception e) {
            LogUtils2.e(TAG, "bad event " + eventStatus);
            EventDispatcher.getInstance().onResponseForFailure("failure");
            return;
        }
        handleEvent(event);
    }

    protected void handleEvent(SystemAppResponseEvent event) {
        handleResponse(event);
    }

    protected void handleResponse(SystemAppResponseEvent event) {
        String res = event.getRes();
        if (TextUtils.equals(res, "success")) {
            String content = TextUtils.isEmpty(event.getNlg()) ? currentCommand.getContent() : event.getNlg();
            EventDispatcher.getInstance().requestDisplay(content);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
            EventDispatcher.getInstance().onRespone("success");
            currentCommand = null;
            backupCommand = null;
        } else if (TextUtils.equals(res, "userconfirmaction")) {
            backupCommand = currentCommand;
            requestConfirm(currentCommand.getIntent(), currentCommand.getPackageName(), event.getNlg());
        } else {
            String error = event.getPayload() == null ? null : event.getPayload().get("error");
            String content = TextUtils.isEmpty(event.getNlg()) ? getErrorMessage(error) : event.getNlg();
            EventDispatcher.getInstance().requestDisplay(content);
            EventDispatcher.getInstance().onResponseForFailure(TextUtils.isEmpty(error) ? "failure" : error);
            currentCommand = null;
            backupCommand = null;
        }
    }

    protected String getErrorMessage(String errorType) {
        if (TextUtils.equals(errorType, "PRIVACY_CONTACT")) {
            return context.getString(R.string.phone_privacy_contact);
        }
        return context.getString(R.string.phone_command_failed);
    }

    protected void requestConfirm(String intent, String packageName, String content) {
        requestExecuteConfirm(intent, packageName, content, context.getString(R.string.determine),
                context.getString(R.string.cancel));
    }

    /** A yes/no card; the answer comes back as the command intent with the slot "confirm". */
    protected void requestExecuteConfirm(String intent, String packageName, String content,
            String positiveText, String negativeText) {
        Map<String, String> slots = new HashMap<>();
        slots.put("intent", intent);
        EventDispatcher.getInstance().requestCardView(new SelectCardData(content, negativeText, positiveText, packageName), slots);
        EventDispatcher.getInstance().requestNlg(content, true);
        EventDispatcher.getInstance().onRespone("success");
    }

    /** The privacy-settings guide: a yes opens the privacy settings. */
    protected void requestConfirmWithIntent(String intent, String packageName, String content,
            String positiveText, String negativeText) {
        requestConfirmAndSetPending(intent, packageName, content, positiveText, negativeText);
    }

    protected void requestConfirmAndSetPending(String intent, String packageName, String content,
            String positiveText, String negativeText) {
        privacyConfirmPending = true;
        requestExecuteConfirm(intent, packageName, content, positiveText, negativeText);
    }

    protected void handleConfirm(SystemIntentCommand newcommand) {
        String confirm = newcommand.getSlot("confirm");
        if (privacyConfirmPending) {
            currentCommand = null;
            backupCommand = null;
            privacyConfirmPending = false;
            if (TextUtils.equals(confirm, "1")) {
                PrivacyManager.openPrivacySettings(AgentApplication.getContext());
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, false);
            } else {
                EventDispatcher.getInstance().requestDisplay(context.getString(R.string.canceled));
            }
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        currentCommand = backupCommand;
        backupCommand = null;
        currentCommand.setSlot("confirm", confirm);
        sendCommand(currentCommand);
    }

    /**
     * Whether the contacts app is locked with the secret password: then the password screen
     * comes first and handleSecretPwdResult is not called here.
     */
    protected boolean checkSecretPwdWait() {
        return false;
    }

    protected void handleSecretPwdResult(boolean isSuccess) {
        if (isSuccess) {
            EventDispatcher.getInstance().requestDisplay(currentCommand.getContent());
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(500, true);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            EventDispatcher.getInstance().onResponseForFailure("permission_box");
        }
    }

    protected List<String> getRequiredPermissions(boolean phoneState, boolean contacts, boolean callLog, boolean callPhone) {
        List<String> permissions = new ArrayList<>();
        if (phoneState) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (contacts) {
            permissions.add(Manifest.permission.READ_CONTACTS);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (callLog) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
            permissions.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (callPhone) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        return permissions;
    }
}
