/*
 * Handles a command by opening SettingsOtherActivity, reporting whether the launch worked,
 * speaking the command's NLG, hiding the minimized float window and replying success. Success is
 * replied even when the launch fails.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.activities.SettingsOtherActivity;

import java.util.Map;

public class CarUnlockingSettingHandler extends  AbsSettingHandler {
    private final String tag = "LockScreenHandler";
    /**
     * Overwritten by each command in handleCommand.
     */
    private String nlg;
    public CarUnlockingSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String json) {
        LogUtils2.info(tag, "LockScreenHandler:HandleCommand");
        IntentCommand command = new Gson().fromJson(json, IntentCommand.class);
        nlg = command.getNlg();

        Map<String, String> payload = command.getPayload();
        String intent = command.getIntent();
        // A null payload gives an empty sessionId in the report instead of a lookup.
        String sessionId = payload != null ? payload.get("sessionId") : "";
        openLockScreenSettings(sessionId, intent);

        EventDispatcher.getInstance().requestNlg(nlg, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        EventDispatcher.getInstance().onRespone("success");
    }

    private void openLockScreenSettings(String sessionId, String intent) {
        // notifyAgent2 comes from AbsSettingHandler and runs before the activity launch.
        notifyAgent2();
        Intent in = new Intent(appContext, SettingsOtherActivity.class);
        // The new-task flag is added only when ActivityFlagUtil says it is needed.
        if (ActivityFlagUtil.shouldAddNewTaskFlag()) {
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean result = ActivityLauncher.startActivitySafely(appContext, in);
        // The boolean result from startActivitySafely is passed on, so the report records failed
        // launches too.
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, result);
    }

    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {

    }
}
