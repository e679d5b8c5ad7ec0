/*
 * Opens the system Settings full-screen display page in answer to a voice command. handleCommand
 * parses the JSON command into an IntentCommand and takes the session id from its payload. It then
 * starts the activity through launchFullScreenDisplay, asks for the reply text to be spoken, hides
 * the minimized float window and reports success. Whether the page actually opened only feeds the
 * data report; the response is success either way.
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
 * 类名称：AppDisplayRatioSettingHandler
 * 类用途：应用显示比例处理器，进入全屏显示设置页面
 */
public class AppDisplayRatioSettingHandler extends AbsSettingHandler {

    public AppDisplayRatioSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand: ThemeHandler");
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String showText = intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        // Stays empty when the command has no payload; if the payload exists but lacks the key,
        // get returns null instead.
        String sessionId = "";
        if (payload != null) {
            sessionId = payload.get("sessionId");
        }
        String intentName = intentCommand.getIntent();
        launchFullScreenDisplay(sessionId, intentName);
        EventDispatcher.getInstance().requestNlg(showText, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void launchFullScreenDisplay(String sessionId, String intentName) {
        notifyAgent2();
        Intent displayIntent = new Intent();
        displayIntent.setComponent(new ComponentName("com.android.settings",
                "com.vivo.settings.display.FullScreenDisplayActivity"));
        // CLEAR_TASK only works together with NEW_TASK, so the page starts in a cleared task
        // rather than on top of an older settings screen.
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        displayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean actStatus = ActivityLauncher.startActivitySafely(appContext, displayIntent);
        // actStatus is true only when the activity start succeeded, and it is reported with the
        // session id and intent name.
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intentName, actStatus);
    }
}
