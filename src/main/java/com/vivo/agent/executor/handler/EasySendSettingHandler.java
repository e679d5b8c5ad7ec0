/*
 * Handles a voice command that switches a do-not-disturb game-scene setting. handleCommand first
 * checks two gates: the base-instruction dialog flag, then whether AudioHelper allows the change.
 * After that it maps the payload operation to an on/off flag and to one of six message strings. It
 * applies the flag through ExecutorStatus, then speaks the message, shows a switch card and
 * reports success. Unknown operations end in a parameter-error reply instead.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.dialog.DialogActionListener;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class EasySendSettingHandler extends AbsSettingHandler {

    public final String tag = "BackSendMsgHanlder";

    public EasySendSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        // The parsed command is only needed after both gates. Parsing first means malformed JSON
        // fails before any dialog or tip is shown.
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);

        LogUtils2.i(tag, "HandleCommand: " + command);
        if (AppSettings.getInstance().isBaseInstructionDialogShown()) {
            // The dialog builds UI, so it is posted to the main thread. The command itself reports
            // "failure" at once and does not wait for the dialog.
            TaskExecutor.getInstance().scheduleOnMain(()->showBackSendDialog());
            EventDispatcher.getInstance().onRespone("failure");
            return;
        }
        if (!AudioHelper.canSendNotDisturbMsg()) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_error_tip));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        // A missing payload is treated like a missing operation. Both fall into the empty branch
        // below, which switches the setting on.
        String operation = intentCommand.getPayload() == null ? null : intentCommand.getPayload().get("operation");
        String nlg = "";
        boolean isOpen = false;
        // This state is read before setNotDisturbGameScene runs. Every message choice below
        // therefore depends on the state as it was before this command. For example, "open" while
        // the scene is already on picks setting_back_msg_open_one.
        boolean isGameSceneOpen = ExecutorStatus.getInstance().isNotDisturbGameSceneOpen();
        if (TextUtils.isEmpty(operation)) {
            if (isGameSceneOpen) {
                nlg = appContext.getString(R.string.setting_back_msg_open_three);
            } else {
                nlg = appContext.getString(R.string.setting_back_msg_open_two);
            }
            isOpen = true;
        } else if("open".equals(operation)) {
            if (isGameSceneOpen) {
                nlg = appContext.getString(R.string.setting_back_msg_open_one);
            } else {
                nlg = appContext.getString(R.string.setting_back_msg_open);
            }
            isOpen = true;
        } else if ("close".equals(operation)) {
            if (isGameSceneOpen) {
                nlg = appContext.getString(R.string.setting_back_msg_close);
            } else {
                nlg = appContext.getString(R.string.setting_back_msg_close_one);
            }
            isOpen = false;
        } else {
            EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.msg_param_error), true);
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }

        ExecutorStatus.getInstance().setNotDisturbGameScene(isOpen);
        EventDispatcher.getInstance().requestNlg(nlg, true);
        // Card type 54 is passed unchanged into SettingsSwitchCardData, together with the same
        // flag that was just applied.
        showSwitchCard(nlg, 54, isOpen);
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * Static because it uses only the application context. It is reached only through
     * scheduleOnMain, so it runs on the main thread. After showing the dialog it also hides the
     * minimized float window.
     */
    private static void showBackSendDialog() {
        DialogUtils.DialogBuilder.create(AgentApplication.getContext(), (DialogActionListener) null).show();
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {
    }

    private void showSwitchCard(String orignalSpeech, int type, boolean isOpen) {
        SettingsSwitchCardData settingsSwitchCardData = new SettingsSwitchCardData(orignalSpeech, type, isOpen);
        EventDispatcher.getInstance().requestCardView(settingsSwitchCardData);
    }
}
