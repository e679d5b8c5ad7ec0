/*
 * Opens drive mode in answer to a voice command, after checking that either the system car mode or
 * the assistant car mode is supported. When neither is, it shows a tip and fails with
 * system_low_version before the command is even parsed. Otherwise it launches the drive mode
 * activity, speaks the reply text, hides the minimized float window and reports success. The
 * launch result only goes to the data report.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

/**
 * 类名称：DriveModeSettingHandler
 * 类用途：驾驶模式设置处理器
 */
public class DriveModeSettingHandler extends AbsSettingHandler {

    public DriveModeSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand: driver settingHandler");
        // Checked before parsing, so an unsupported device never touches the command JSON.
        if (!(ExecutorStatus.isCarModeSupported() ||
                ExecutorStatus.isJoviCarModeSupported())) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_no_support_tips));
            EventDispatcher.getInstance().onResponseForFailure("system_low_version");
            return;
        }
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String showText = intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        // Empty without a payload; null if the payload lacks sessionId.
        String sessionId = "";
        if (payload != null) {
            sessionId = payload.get("sessionId");
        }
        String intentName = intentCommand.getIntent();
        launchDriveMode(sessionId, intentName);
        EventDispatcher.getInstance().requestNlg(showText, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void launchDriveMode(String sessionId, String intentName) {
        notifyAgent2();
        Intent displayIntent = new Intent();
        // The assistant's car mode is preferred when supported and is reached by action; otherwise
        // an explicit component in the car mode package is targeted.
        if (ExecutorStatus.isJoviCarModeSupported()) {
            displayIntent.setAction("com.vivo.assistant.carmode.DriveModeActivity");
        } else {
            displayIntent.setComponent(new ComponentName("com.vivo.carmode",
                    "com.vivo.carmode.DriveModeActivity"));
        }
        // NEW_TASK with CLEAR_TASK starts drive mode in a freshly cleared task.
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean actStatus = ActivityLauncher.startActivitySafely(appContext, displayIntent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intentName, actStatus);
    }

}
