/*
 * Opens the game store's page from a voice command, but only when com.vivo.game is enabled and at
 * version 960 or later; otherwise it shows an error tip. Either way the dispatcher is answered
 * with "success". On the launch path the mini float window is dismissed before that answer.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class GamespaceSettingHandler extends AbsSettingHandler {
    private final String handlerName = "GameSpaceHandler";
    private final String gamePackage = "com.vivo.game";
    /**
     * Holds the same context that the base class stores in mContext; the helper methods below read
     * it.
     */
    private Context context;

    public GamespaceSettingHandler(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void handleCommand(String executorResponse) {
        LogUtils2.i(handlerName, "HandleCommand: VivoWalletHandler");
        IntentCommand intentCommand = new Gson().fromJson(executorResponse, IntentCommand.class);
        String nlg = intentCommand.getNlg();
        // Set as soon as the store route is taken, whatever the launch result, so a failed deep
        // link still dismisses the float window.
        boolean success = false;

        if (ExecutorStatus.isApplicationEnabled(context, gamePackage) && isGameVersionSupported(context)) {
            openGameStore(context);
            success = true;
        } else {
            nlg = context.getString(R.string.setting_error_tip);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
        }

        if (success) {
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    @Override
    public void handleCommandWithPayload(String executorResponse, Map<String, String> payload) {

    }

    private boolean isGameVersionSupported(Context context) {
        return AppSelectUtil.getAppVersion(context, gamePackage) >= 960;
    }

    /**
     * Launches the store deep link tagged as coming from this agent. If no activity starts, it
     * retries once with the alternate source and caller values, and the retry's result is ignored.
     */
    private void openGameStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(0x14000000);
        intent.setData(Uri.parse("vivogame://game.vivo.com/openjump2?j_type=30&source=6&t_from=com.vivo.agent"));
        boolean result = ActivityLauncher.startActivitySafely(this.context, intent);
        if (!result) {
            intent.setData(Uri.parse("vivogame://game.vivo.com/openjump2?j_type=30&source=3&t_from=com.vivo.gamecube"));
            ActivityLauncher.startActivitySafely(this.context, intent);
        }
    }
}
