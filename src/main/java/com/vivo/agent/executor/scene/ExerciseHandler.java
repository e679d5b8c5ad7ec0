/*
 * Handles a voice command that opens sport screens through a fixed order of steps. A version check
 * comes first, then a reply to an earlier enable-confirmation card is handled, then the status-bar
 * AI setting must be on, and only then does the payload pick the sport-choice, running or cycling
 * screen. Each check that stops the flow reports its own response, "success" or "userinteraction",
 * and returns. The three private launchers return whether ActivityLauncher started the intent, and
 * handle turns that into either hiding the float window with "success" or showing a failure text
 * with "nlu_data_error".
 */
package com.vivo.agent.executor.scene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class ExerciseHandler extends LocalSceneHandler {
    public ExerciseHandler(Context context) {
        super(context);
    }

    private final String tag4 = "OpenMovementHandler";

    @Override
    public void handle(String content) {
        LogUtils2.info(tag4, "OpenMovementHandler" + content);
        IntentCommand intentCommand = new Gson().fromJson(content, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        String operation = "";
        String type = "";
        intentCommand.getNlg();
        // With a payload present, absent keys yield null rather than the empty-string defaults.
        // TextUtils.isEmpty below treats null and empty alike, so both mean no operation.
        if (payload != null) {
            operation = payload.get("operation");
            type = payload.get("type");
        }

        if (!SceneUtils.isAssistantVersionSupported()) {
            String response = appContext.getString(R.string.scene_nosupport_tips);
            EventDispatcher.getInstance().requestDisplay(response);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        String cmdIntent = intentCommand.getIntent();
        // The confirm key is checked before the enabled state, so a command carrying it is
        // answered even while the setting is off. "1" turns status_bar_ai_enable on and shows card
        // type 27 as switched on; any other value, null included, only shows a cancel text. Either
        // way the flow returns here and no sport screen is opened.
        if (payload != null && payload.containsKey("confirm")) {
            String confirm = payload.get("confirm");
            if ("1".equals(confirm)) {//用户确认：开启
                ExecutorStatus.setSettingsEnable("status_bar_ai_enable", true);
                String nlgconfirm = appContext.getString(R.string.scene_comfirm_open_tips);
                //请求界面渲染卡片
                SettingsSwitchCardData cardData = new SettingsSwitchCardData(nlgconfirm, 27, true);
                EventDispatcher.getInstance().requestCardView(cardData);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                String nlgcancel = appContext.getString(R.string.app_install_cancel_other);
                EventDispatcher.getInstance().requestDisplay(nlgcancel);
                EventDispatcher.getInstance().onRespone("success");
            }
            return;
        }
        // When the setting is off, a card with open and cancel buttons is shown for this intent,
        // and "userinteraction" is reported instead of success.
        if (!SceneUtils.isStatusBarAiEnabled(appContext)) {
            String positive = appContext.getString(R.string.setting_comfirm_right_open);
            String cancel = appContext.getString(R.string.setting_command_cancel);
            String preview_nlg = appContext.getString(R.string.scene_no_open_tips, ExecutorStatus.getCardTypeName(27));
            SceneUtils.showSceneCard(cmdIntent, preview_nlg, positive, cancel);
            EventDispatcher.getInstance().onRespone("userinteraction");
            return;
        }
        // Only whether operation is empty matters, not its value. For example, payload
        // {operation:"start", type:"riding"} reaches openCycling, while the same operation with
        // type "walking" or with no type ends in the failure text and "nlu_data_error".
        if (TextUtils.isEmpty(operation)) {
            boolean success = openSportChoose();
            if (success) {
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            }
        } else {
            if (!TextUtils.isEmpty(type) && "running".equals(type)) {
                boolean r = openRunning();
                if (r) {
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                }
            } else if (!TextUtils.isEmpty(type) && "riding".equals(type)) {
                if (openCycling()) {
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                }
            } else {
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            }
        }
    }

    /**
     * 打开运动中心运动选择页面
     */
    private boolean openSportChoose() {
        // Uses the full flag set, so an existing task of the target is cleared and started fresh.
        // The running and cycling launchers below set NEW_TASK only.
        Intent intent = new Intent();
        Uri data = Uri.parse("assistant://vivo.com/guide?to=sportchoose&from=jovi_voice&parm=activate");
        intent.setData(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * 打开运动中心跑步页面
     */
    private boolean openRunning() {
        Intent intent = new Intent();
        Uri data = Uri.parse("sport://com.vivo.assistant");
        intent.setData(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Running and cycling share one data URI and differ only in this "name" extra. Note that
        // the payload type "riding" maps to the extra value "cycling".
        intent.putExtra("name", "running");
        return ActivityLauncher.startActivitySafely(appContext, intent);
    }

    /**
     * 打开运动中心骑行页面
     */
    private boolean openCycling() {
        Intent intent = new Intent();
        Uri data = Uri.parse("sport://com.vivo.assistant");
        intent.setData(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", "cycling");
        return ActivityLauncher.startActivitySafely(appContext, intent);
    }
}
