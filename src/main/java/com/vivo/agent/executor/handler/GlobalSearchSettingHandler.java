/*
 * Opens or closes the global search app according to a JSON command. handleCommand parses the
 * command into an IntentCommand and reads the session id and the "operation" slot from its
 * payload. It then either launches the search activity and reports the launch result, or removes
 * the app's recent tasks and force-stops it. Either way it then speaks the command's NLG text,
 * hides the minimized float window and responds "success". handleCommandWithPayload is left empty.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.ProcessUtil;

import java.util.Map;

/**
 * OpenClobal
 */
public class GlobalSearchSettingHandler extends AbsSettingHandler {

    public GlobalSearchSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand: OpenClobalHandler");

        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        String nlg = intentCommand.getNlg();
        // Opening is the default. With no payload the search is launched. With a payload, any
        // operation other than exactly "open", including a missing one, closes the app instead.
        Boolean isOpen = true;
        String sessionId = "";
        Map<String, String> payloadMap = intentCommand.getPayload();
        String intent = intentCommand.getIntent();

        if (payloadMap != null) {
            sessionId = payloadMap.get("sessionId");
            isOpen = "open".equals(payloadMap.get("operation"));
        }

        if (isOpen) {
            openGlobalSearch(sessionId, intent);
        } else {
            AppLaunchUtil2.killRecentTasks("com.vivo.globalsearch", AgentApplication.getContext());
            ProcessUtil.forceStopPackage(AgentApplication.getContext(), "com.vivo.globalsearch");
        }

        EventDispatcher.getInstance().requestNlg(nlg, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        EventDispatcher.getInstance().onRespone("success");
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }

    private void openGlobalSearch(String sessionId, String intent) {
        notifyAgent2();
        Intent intentS = new Intent();
        intentS.setComponent(new ComponentName("com.vivo.globalsearch", "com.vivo.globalsearch.SearchActivity"));
        // CLEAR_TASK together with NEW_TASK replaces any existing search task, so the activity
        // starts in a fresh task rather than resuming an earlier one.
        intentS.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentS.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intentS.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean isStartSuccess = ActivityLauncher.startActivitySafely(appContext, intentS);
        // The launch outcome is reported with the session id and the command's intent name. The
        // session id stays empty when the command had no payload.
        DataReportUtil.getInstance().reportPullEvent("com.vivo.globalsearch","app", sessionId, "2", intent, isStartSuccess);
    }
}
