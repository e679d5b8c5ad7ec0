/*
 * Handles a voice command that opens game mode. It launches the game app's main screen when that
 * package is installed and otherwise uses the settings game-mode action. It then reports the
 * launch, speaks a fixed tip, hides the floating window and reports success.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.util.DataReportUtil;

import java.util.Map;

/**
 * 打开游戏模式设置处理类
 */
public class GamemodeSettingHandler extends AbsSettingHandler {

    public GamemodeSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommandWithPayload(String data, Map<String, String> payload) {
    }

    @Override
    public void handleCommand(String data) {
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(data, IntentCommand.class);
        Map<String, String> payload = command.getPayload();
        String intentMsg = command.getIntent();
        // A missing payload leaves the session id empty for the report.
        String sessionId = "";
        if (payload != null) {
            sessionId = payload.get("sessionId");
        }
        notifyAgent2();
        Intent intent = new Intent();
        // The new-task flag is set only when ActivityFlagUtil says the launch needs it.
        if (ActivityFlagUtil.needsNewTask()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (AppSelectUtil.isAppInstalled(appContext, "com.vivo.gamecube")) {
            intent.setComponent(new ComponentName("com.vivo.gamecube","com.vivo.gamecube.GameCubeMainActivity"));
        } else {
            intent.setAction("com.vivo.settings.acticon.GAME_MODE");
        }
        boolean isLaunch = ActivityLauncher.startActivitySafely(appContext, intent);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentMsg, isLaunch);
        // The spoken text is a fixed resource, not the command's reply, and success is reported
        // even if the launch failed.
        EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.setting_open_settings_tips), true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        EventDispatcher.getInstance().onRespone("success");
    }

}
