/*
 * Launches a fixed ACTION_VIEW URI for a history screen in response to a voice command, behind the
 * same gates as the other scene handlers. An unsupported version only shows a not-supported text.
 * A reply to the enable card is handled and returns. A disabled status-bar AI setting leads to an
 * open/cancel card. Only when all three checks pass does openScheduleHistory launch the screen and
 * report the outcome itself.
 */
package com.vivo.agent.executor.scene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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

public class ScheduleHistoryHandler extends LocalSceneHandler {
    public ScheduleHistoryHandler(Context context) {
        super(context);
    }
    private final String tag2 = "HistoryHandler";

    @Override
    public void handle(String content) {
        LogUtils2.info(tag2 ,"HistoryHandler"+ content);
        IntentCommand intentCommand = new Gson().fromJson(content, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        // payload may be null. It is used only for the confirm check below, since this command
        // takes no operation.
        String nlg = intentCommand.getNlg();

        if(!SceneUtils.isAssistantVersionSupported()){
            String response = appContext.getString(R.string.scene_nosupport_tips);
            EventDispatcher.getInstance().requestDisplay(response);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        String cmdIntent = intentCommand.getIntent();
        // Checked before the enabled state, so a command carrying confirm is answered even while
        // the setting is off. "1" enables status_bar_ai_enable and shows card type 27 as on; other
        // values, null included, show a cancel text.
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
        if (!SceneUtils.isStatusBarAiEnabled(appContext)) {
            String positive = appContext.getString(R.string.setting_comfirm_right_open);
            String cancel = appContext.getString(R.string.setting_command_cancel);
            String preview_nlg = appContext.getString(R.string.scene_no_open_tips, ExecutorStatus.getCardTypeName(27));
            SceneUtils.showSceneCard(cmdIntent, preview_nlg, positive, cancel);
            EventDispatcher.getInstance().onRespone("userinteraction");
            return;
        }
        //打开历史行程
        openScheduleHistory(nlg);
    }

    /**
     * The launch result decides the response. Success speaks the nlg, hides the minimized float
     * window and reports "success"; failure shows a fixed text with "err_intent_start_failure".
     * NEW_TASK is needed because the launch uses the application context.
     */
    private void openScheduleHistory(String nlg) {
        Intent intent = new Intent();
        Uri data = Uri.parse("assistant://vivo.com/guide?to=schedulehistory&from=jovivoice&parm=xxx");
        intent.setData(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notifyAgent(0) is sent before the launch, even when the launch then fails.
        EventDispatcher.getInstance().notifyAgent(0);
        if (ActivityLauncher.startActivitySafely(appContext, intent)) {
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
        }
    }

}
