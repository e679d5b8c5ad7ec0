/*
 * Handles a voice command that opens the font theme settings page. It parses the command JSON,
 * launches the page and reports the launch, then speaks the command's reply, hides the floating
 * window and reports success. No font value is read or changed.
 */
package com.vivo.agent.executor.handler;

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
 * 打开字体主题设置处理类
 */
public class ChangeFontsSettingHandler extends AbsSettingHandler {

    public ChangeFontsSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommandWithPayload(String data, Map<String, String> payload) {
    }

    @Override
    public void handleCommand(String data) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: FontChangeHandler");
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(data, IntentCommand.class);
        String nlg = command.getNlg();
        Map<String, String> payload = command.getPayload();
        String intentMsg = command.getIntent();
        // A missing payload leaves the session id empty for the report; a payload without the key
        // yields null.
        String sessionId = "";
        if (payload != null) {
            sessionId = payload.get("sessionId");
        }
        startFontThemeSettings(sessionId, intentMsg);
        EventDispatcher.getInstance().requestNlg(nlg, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        EventDispatcher.getInstance().onRespone("success");
    }

    /**
     * 跳转到字体设置页面
     */
    private void startFontThemeSettings(String sessionId, String intentMsg) {
        notifyAgent2();
        Intent intent = new Intent();
        // Clears any existing task and reuses a top instance. The page opens before the reply is
        // spoken. The launch result goes only to the report, so success is signalled even if the
        // launch fails.
        intent.setAction("com.vivo.action.theme.setting.font");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean isLaunch = ActivityLauncher.startActivitySafely(appContext, intent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentMsg, isLaunch);
    }
}
