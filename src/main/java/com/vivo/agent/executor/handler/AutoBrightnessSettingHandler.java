/*
 * Handles a voice command that switches automatic brightness on or off. Unless the feature check
 * with id 96 refuses it, the command JSON is parsed and its payload operation becomes an on/off
 * flag. That flag is applied through ExecutorStatus, and the nlg is then spoken and shown on a
 * switch card before success is reported.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class AutoBrightnessSettingHandler extends AbsSettingHandler {

    public AutoBrightnessSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        // A refused feature leaves the setting untouched, but the dispatcher still gets "success",
        // so the request ends once the tip is shown.
        if (!CustomManager.getInstance().isFeatureAllowed(96)) {
            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_brightness_disable_tip));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String operation = intentCommand.getPayload().get("operation");
        String nlg = intentCommand.getNlg();
        boolean isOpen = false;
        // Only the exact value "open" switches on. A missing, empty or any other operation, for
        // example "close", leaves isOpen false and switches off.
        if (!TextUtils.isEmpty(operation) && operation.equals("open")){
            isOpen = true;
        }
        LogUtils2.i("AbsSettingHandler", "HandleCommand: " + command);
        // The state is applied before anything is spoken or shown, and the card gets this same
        // isOpen flag, so it shows the requested state.
        ExecutorStatus.getInstance().setAutoLuminance(isOpen);
        EventDispatcher.getInstance().requestNlg(nlg, true);
        showSwitchCard(nlg, 0, isOpen);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {}

    private void showSwitchCard(String originalSpeech, int type, boolean isOpen) {
        SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(originalSpeech, type, isOpen);
        EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
    }
}
