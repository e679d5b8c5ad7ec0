/*
 * Opens the Do Not Disturb settings page in answer to a voice command. handleCommand parses the
 * JSON command, takes the session id from the payload and calls launchZenModeSettings. The reply
 * text is then shown with requestDisplay rather than spoken, the minimized float window is left
 * alone, and success is reported whatever the launch result.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

/**
 * 类名称：DoNotDisturbSettingHandler
 * 类用途：免打扰设置处理器
 */
public class DoNotDisturbSettingHandler extends AbsSettingHandler {

    public DoNotDisturbSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand: DisturbSettingHandler");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String showText = intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        // Empty when the payload is missing; a payload without the key gives null.
        String sessionId = "";
        if (payload != null) {
            sessionId = payload.get("sessionId");
        }
        String intentName = intentCommand.getIntent();
        launchZenModeSettings(sessionId, intentName);
        EventDispatcher.getInstance().requestDisplay(showText);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void launchZenModeSettings(String sessionId, String intentName) {
        notifyAgent2();
        Intent openIntent = new Intent();
        openIntent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$VivoZenModeSettingsActivity"));
        // NEW_TASK is what lets CLEAR_TASK take effect, so the page opens in a freshly cleared
        // task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean actStatus = ActivityLauncher.startActivitySafely(appContext, openIntent);
        // Only the report carries actStatus; the response to the agent is success even when the
        // page failed to open.
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intentName, actStatus);
    }
}
