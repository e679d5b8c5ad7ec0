/*
 * Opens the system Settings display page, where brightness is set, in answer to a voice command.
 * handleCommand parses the JSON command, takes the session id from the payload and calls
 * launchDisplaySettings. After the launch it speaks the reply text, hides the minimized float
 * window and reports success. The launch outcome is only passed to the data report and never
 * changes the response.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

/**
 * 类名称：DisplayBrightnessSettingHandler
 * 类用途：亮度设置处理器，进入"Settings.Display"页面
 */
public class DisplayBrightnessSettingHandler extends AbsSettingHandler {

    public DisplayBrightnessSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand: ThemeHandler");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String showText = intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        // Empty when there is no payload; a payload without a sessionId entry yields null.
        String sessionId = "";
        if (payload != null) {
            sessionId = payload.get("sessionId");
        }
        String intentName = intentCommand.getIntent();
        launchDisplaySettings(sessionId, intentName);
        EventDispatcher.getInstance().requestNlg(showText, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void launchDisplaySettings(String sessionId, String intentName) {
        notifyAgent2();
        Intent displayIntent = new Intent();
        displayIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DisplaySettingsActivity"));
        // With NEW_TASK plus CLEAR_TASK, any existing task for this page is cleared before the
        // display settings screen starts.
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean actStatus = ActivityLauncher.startActivitySafely(appContext, displayIntent);
        // actStatus records whether the start succeeded; it only reaches the report, not the
        // response.
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intentName, actStatus);
    }
}
