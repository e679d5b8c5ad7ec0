/*
 * Handles a voice command that turns a key-input switch on or off, but only on devices where
 * SettingsUtils reports the AI key as supported (value 1). handleCommandWithPayload parses the
 * command JSON into an IntentCommand and stores its reply text and operation in fields.
 * processOperation then calls notifyAgent2 before handleSwitch reads those fields. handleSwitch
 * either opens the engine settings screen when no operation is given, or records the switch state
 * through ExecutorStatus and shows a type 17 switch card built from the stored text and payload.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.EngineSettingsMainActivity;

import java.util.Map;

public class IntelligentDictationSettingHandler extends AbsSettingHandler {

    /**
     * Holds the caller's payload argument so handleSwitch can send it with the card; the operation
     * is not read from this map.
     */
    private Map<String, String> payload;
    private String operation;
    private String nlg;
    private boolean switchOn;
    private SettingsSwitchCardData cardData;
    private final String logTag3 = "IntelligentDictationHandler";
    public IntelligentDictationSettingHandler(Context c) {
        super(c);
    }

    @Override
    public void handleCommand(String entity) {

    }

    @Override
    public void handleCommandWithPayload(String entity, Map<String, String> payload) {
        // AI键是否支持
        LogUtils2.info(logTag3,"IntelligentDictationHandler:HandleCommand");
        // A support value of 1 runs the command and 0 shows the missing-key text; any other value
        // is only logged, and no response reaches the agent.
        if (SettingsUtils.getAiKeySupported() == 1) {
            this.payload = payload;
            IntentCommand command = new Gson().fromJson(entity, IntentCommand.class);
            nlg = command.getNlg();
            // The operation comes from the payload inside the entity JSON, not from the payload
            // argument stored just above.
            operation = command.getPayload().get("operation");
            LogUtils2.info(logTag3,"operation = "+operation);
            processOperation();
            // Runs after handleSwitch has queued its text or card, so the window stays up for 6000
            // ms after the reply.
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(
                    6000, false);
            //答案响应agent
            EventDispatcher.getInstance().onRespone("success");
        } else if (SettingsUtils.getAiKeySupported() == 0) {
            EventDispatcher.getInstance().requestDisplay(mContext.getResources().getString(R.string.AI_key_no_exist));
            //答案响应agent
            EventDispatcher.getInstance().onRespone("success");
        } else {
            LogUtils2.info(logTag3, "AI key judge is error !");
        }
    }

    private void processOperation() {
        notifyAgent2();
        handleSwitch();
    }

    private void handleSwitch() {
        Intent i = EngineSettingsMainActivity.createIntent(mContext);
        // An empty or null operation means there is no switch target: the settings screen opens,
        // the reply text is displayed, and no card or state change follows.
        if (!TextUtils.isEmpty(operation)) {
            if (operation.equals("open")) {
                switchOn = true;
            } else if (operation.equals("close")) {
                switchOn = false;
            } else {
                // Any value other than open or close counts as open; for example, an operation of
                // toggle gives switchOn true.
                switchOn = true;
            }
            i.putExtra("IntelligentDictationHandler", "EngineSettingsMainActivity");
            i.putExtra("IntelligentDictationHandler", switchOn);
        } else {
            if (ActivityFlagUtil.isNewTaskFlagRequired()) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivitySafely(mContext, i);
            EventDispatcher.getInstance().requestDisplay(nlg);
            return;
        }
        // Reached only with a non-empty operation, so switchOn has been set on this call.
        ExecutorStatus.getInstance().setJoviKeyInput(switchOn);
        cardData = new SettingsSwitchCardData(nlg, 17, switchOn);
        EventDispatcher.getInstance().requestNlg(nlg, true);
        EventDispatcher.getInstance().requestCardView(cardData, payload);
    }


}
