/*
 * Opens the game store's page after a voice command, gated like the game space handler on
 * com.vivo.game being enabled at version 960 or later. In speech mode the store opens at once.
 * Otherwise the reply text is displayed first, and the store opens only when the intent trigger
 * manager runs onTtsFinished. That callback dismisses the float window and posts the launch one
 * second later on the task executor. A failed gate shows an error tip instead, still answering
 * "success".
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.intentparser.intenttrigger.IntentTriggerManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GloryModeSettingHandler extends AbsSettingHandler {
    private final String handlerName = "GloryModeHandler";
    private final String gamePackage = "com.vivo.game";
    private Context context;

    public GloryModeSettingHandler(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void handleCommand(String executorResponse) {
        LogUtils2.i(handlerName, "HandleCommand: GloryModeHandler");
        IntentCommand intentCommand = new Gson().fromJson(executorResponse, IntentCommand.class);
        String nlg = intentCommand.getNlg();

        if (ExecutorStatus.isApplicationEnabled(context, gamePackage) && isGameVersionSupported(context)) {
            if (!SmartVoiceManager.getInstance().isSpeechMode()) {
                // The runnable is registered before the dispatcher is answered and the reply is
                // displayed; on this path the store does not open until the trigger manager runs
                // it.
                IntentTriggerManager.getInstance().initTriggerRunnable(() -> onTtsFinished(), 3);
                EventDispatcher.getInstance().onRespone("success");
                EventDispatcher.getInstance().requestDisplay(nlg, false);
            } else {
                openGameStore(context);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            }
        } else {
            nlg = context.getString(R.string.setting_error_tip);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    private void onTtsFinished() {
        LogUtils2.i(handlerName, "tts over or float disappear");
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        // The launch waits 1000 ms after the float window is told to disappear.
        TaskExecutor.getInstance().postNormalDelayed(() -> openGameStoreAfterTts(), 1000L, TimeUnit.MILLISECONDS);
    }

    private void openGameStoreAfterTts() {
        openGameStore(context);
    }

    @Override
    public void handleCommandWithPayload(String executorResponse, Map<String, String> payload) {
        // No-op
    }

    private boolean isGameVersionSupported(Context context) {
        return AppSelectUtil.getAppVersion(context, gamePackage) >= 960;
    }

    /**
     * Uses the same two-step deep link as the game space handler: the second source is tried only
     * if the first launch fails.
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
