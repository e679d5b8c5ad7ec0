/*
 * Handles a voice command that opens the game assistant's e-sports mode page. handleCommand parses
 * the executor's JSON into an IntentCommand and passes its session id, intent name and reply text
 * to openElectronicSportMode. That method tells the agent first, launches the page, speaks a
 * reply, dismisses the mini float window, answers the dispatcher and reports the launch. The
 * payload-based entry does nothing.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class EsportsModeSettingHandler extends AbsSettingHandler {

    public EsportsModeSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String executorResponse) {
        LogUtils2.i(logTag, "HandleCommand: GameSettingHandler");
        IntentCommand intentCommand = new Gson().fromJson(executorResponse, IntentCommand.class);
        String nlg = intentCommand.getNlg();
        Map<String, String> payload = intentCommand.getPayload();
        String intent = intentCommand.getIntent();
        // A missing payload gives an empty session id, while a payload without the key gives null.
        String sessionId = payload != null ? payload.get("sessionId") : "";
        openElectronicSportMode(sessionId, intent, nlg);
    }

    private void openElectronicSportMode(String sessionId, String intent, String nlg) {
        notifyAgent2();
        Intent gameIntent = new Intent();
        // The installed com.vivo.gamecube version picks the launch route. At or above 8000 it uses
        // an implicit action, and a fixed reply replaces the server's text. Below 8000 it targets
        // the inner settings page as an explicit component.
        int gameVersion = AppSelectUtil.getAppVersion(appContext, "com.vivo.gamecube");
        if (gameVersion >= 8000) {
            nlg = appContext.getString(R.string.setting_refuse_call_choose_tipstwo);
            gameIntent.setAction("com.vivo.gamecube.GAMECUBE");
        } else {
            gameIntent.setComponent(new ComponentName("com.vivo.gamecube", "com.vivo.gamecube.GameCubeSettings$ElectronicSportMode"));
        }
        gameIntent.setFlags(0x10000000);
        gameIntent.addFlags(0x00008000);
        gameIntent.addFlags(0x00200000);
        gameIntent.addFlags(0x20000000);
        // A failed launch only swaps the spoken text for the failure tip. The steps below still
        // run, so the dispatcher still gets "success" and the report carries false.
        boolean result = ActivityLauncher.startActivitySafely(appContext, gameIntent);
        if (!result) {
            nlg = appContext.getString(R.string.setting_fail_tips);
        }
        EventDispatcher.getInstance().requestNlg(nlg, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        EventDispatcher.getInstance().onRespone("success");
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intent, result);
    }

    @Override
    public void handleCommandWithPayload(String executorResponse, Map<String, String> payload) {
        // No-op
    }
}
