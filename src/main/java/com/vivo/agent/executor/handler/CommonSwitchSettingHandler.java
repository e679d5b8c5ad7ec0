/*
 * Turns an open or close operation into a write to an Android settings table (Global, System or
 * Secure) described by a "switch_params" JSON, then shows a switch card. Toggling the card writes
 * the setting again, and clicking it opens the related page. Other operations skip the write and
 * forward the embedded "jump_params" as a "setting.common_page" command. The parsed parameters are
 * kept in fields because the card listener calls applySwitch after handleCommand has returned.
 */
package com.vivo.agent.executor.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.SettingsCommonSwitchCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.HashMap;
import java.util.Map;

public class CommonSwitchSettingHandler extends AbsSettingHandler {
    /**
     * Setting table, value type, setting name, on/off values and card title; filled in by
     * handleCommand and read later by applySwitch and the card.
     */
    String switchType = null;
    String putType = null;
    String putName = null;
    String valueOn = null;
    String valueOff = null;
    String switchName = null;
    private String nlgText;
    private int nlgType;

    public CommonSwitchSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.debug("CommonSwitchHandler", "HandleCommand: " + command);
        IntentCommand mIntentCommand = new Gson().fromJson(command, IntentCommand.class);
        nlgText = mIntentCommand.getNlg();
        nlgType = mIntentCommand.getNlgType();
        String operation = mIntentCommand.getPayload().get("operation");
        LogUtils2.debug("CommonSwitchHandler", "operation: " + operation + ", pageText： "
                + mIntentCommand.getPayload().get("page_text"));
        String switchParamsStr = mIntentCommand.getPayload().get("switch_params");
        // Without switch_params there is neither a setting to write nor a page to open, so the
        // command fails.
        if (TextUtils.isEmpty(switchParamsStr)) {
            showFailure("switchParams is null");
            return;
        }

        JsonObject switchParams1 = new JsonParser().parse(switchParamsStr).getAsJsonObject();
        LogUtils2.debug("CommonSwitchHandler", "switchParams: " + switchParams1);

        // jump_params must be present and not JSON null; the string is parsed into an object here
        // only for logging, and the raw string is what gets forwarded.
        if (switchParams1.get("jump_params") == null || switchParams1.get("jump_params").isJsonNull()) {
            showFailure("jumpParams is null");
            return;
        }
        String jumpParams = switchParams1.get("jump_params").getAsString();
        JsonObject jumpObj = new JsonParser().parse(jumpParams).getAsJsonObject();
        LogUtils2.debug("CommonSwitchHandler", "jumpParams: " + jumpObj);

        // An empty operation or anything other than "open" or "close" opens the page instead of
        // writing a setting.
        if (TextUtils.isEmpty(operation) || (!("open".equals(operation)) && !("close".equals(operation)))) {
            sendCommandPage(jumpParams);
            return;
        }

        // A missing key makes get return null and getAsString throw; the exception is only logged,
        // and the emptiness check below rejects the command.
        try {
            switchType = switchParams1.get("switch_type").getAsString();
            putType = switchParams1.get("put_type").getAsString();
            putName = switchParams1.get("put_name").getAsString();
            valueOn = switchParams1.get("put_value_on").getAsString();
            valueOff = switchParams1.get("put_value_off").getAsString();
            switchName = switchParams1.get("switch_name").getAsString();
        } catch (Exception e) {
            LogUtils2.error("CommonSwitchHandler", "", e);
        }

        if (TextUtils.isEmpty(switchType) || TextUtils.isEmpty(putType) || TextUtils.isEmpty(putName)
                || TextUtils.isEmpty(valueOn) || TextUtils.isEmpty(valueOff) || TextUtils.isEmpty(switchName)) {
            showFailure("switchType is error, need necessary params");
            return;
        }

        // Operation is already "open" or "close" here, so the expression gives true for "open" and
        // false for "close".
        boolean isChecked = ("open".equals(operation)) ||
                (!"close".equals(operation)) ? true : false;

        // Checking the table and value type first keeps applySwitch's default branch from firing
        // on the initial write.
        if (!isSupportedSwitch()) {
            showFailure("switchType or putType is not supported");
            return;
        }

        // The setting is written before the card is built, so the card's initial checked state
        // matches the stored value.
        applySwitch(isChecked);

        // Captures jumpParams: each toggle rewrites the setting with the new state, and a click
        // forwards the page parameters.
        SettingsCommonSwitchCardData.CommonSwitchCardListener cardListener = new SettingsCommonSwitchCardData.CommonSwitchCardListener() {
            @Override
            public void onSwitchChanged(boolean isChecked) {
                applySwitch(isChecked);
            }

            @Override
            public void onClick() {
                sendCommandPage(jumpParams);
            }
        };

        SettingsCommonSwitchCardData card = new SettingsCommonSwitchCardData(nlgText, switchName, isChecked, cardListener);

        EventDispatcher.getInstance().requestNlg(nlgText, true);
        EventDispatcher.getInstance().requestCardView(card);
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Always shows the generic parameter-error string and reports "system_loss_data", whatever the
     * reason.
     */
    private void showFailure(String msg) {
        LogUtils2.error("CommonSwitchHandler", "init intent failure " + msg);
        EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.msg_param_error));
        EventDispatcher.getInstance().onResponseForFailure("system_loss_data");
    }

    /**
     * Builds a "setting.common_page" command with empty text fields and a "page_params" slot,
     * which is the key CommonPageSettingHandler parses its jump parameters from.
     */
    private void sendCommandPage(String jumpParams) {
        LogUtils2.debug("CommonSwitchHandler", "createCommandPagePayload: " + jumpParams);
        Map<String, String> map = new HashMap<>();
        map.put("asr", "");
        map.put("text", "");
        map.put("type", "");
        map.put("display", "");
        Map<String, String> slot = new HashMap<>();
        slot.put("page_params", jumpParams);
        LogUtils2.debug("CommonSwitchHandler", "slot: " + slot);

        PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildCommandPayload("setting.common_page", "0", "0", map, slot));
    }

    /**
     * Chooses the on or off value and writes it with the typed setter for the table. Example:
     * Settings.System, put type "int", valueOn "1", checked gives putInt(cr, putName, 1).
     */
    private void applySwitch(boolean isChecked) {
        ContentResolver cr = appContext.getContentResolver();
        String setValue = isChecked ? valueOn : valueOff;

        switch (switchType) {
            case "Settings.Global":
            case "settings.global":
                if ("string".equals(putType)) {
                    Settings.Global.putString(cr, putName, setValue);
                } else if ("int".equals(putType)) {
                    Settings.Global.putInt(cr, putName, Integer.parseInt(setValue));
                } else if ("float".equals(putType)) {
                    Settings.Global.putFloat(cr, putName, Float.parseFloat(setValue));
                } else if ("long".equals(putType)) {
                    Settings.Global.putLong(cr, putName, Long.parseLong(setValue));
                }
                break;
            case "Settings.System":
            case "settings.system":
                if ("string".equals(putType)) {
                    Settings.System.putString(cr, putName, setValue);
                } else if ("int".equals(putType)) {
                    Settings.System.putInt(cr, putName, Integer.parseInt(setValue));
                } else if ("float".equals(putType)) {
                    Settings.System.putFloat(cr, putName, Float.parseFloat(setValue));
                } else if ("long".equals(putType)) {
                    Settings.System.putLong(cr, putName, Long.parseLong(setValue));
                }
                break;
            case "Settings.Secure":
            case "settings.secure":
                if ("string".equals(putType)) {
                    Settings.Secure.putString(cr, putName, setValue);
                } else if ("int".equals(putType)) {
                    Settings.Secure.putInt(cr, putName, Integer.parseInt(setValue));
                } else if ("float".equals(putType)) {
                    Settings.Secure.putFloat(cr, putName, Float.parseFloat(setValue));
                } else if ("long".equals(putType)) {
                    Settings.Secure.putLong(cr, putName, Long.parseLong(setValue));
                }
                break;
            default:
                showFailure("mSwitchType error");
                break;
        }

    }

    /**
     * Accepts exactly the capitalized or lower-case table names and the four value types that
     * applySwitch handles.
     */
    private boolean isSupportedSwitch() {
        boolean knownType = "Settings.Global".equals(switchType) || "settings.global".equals(switchType)
                || "Settings.System".equals(switchType) || "settings.system".equals(switchType)
                || "Settings.Secure".equals(switchType) || "settings.secure".equals(switchType);
        boolean knownPut = "string".equals(putType) || "int".equals(putType)
                || "float".equals(putType) || "long".equals(putType);
        return knownType && knownPut;
    }

    /**
     * No-op; all work happens in handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }
}
