/*
 * Handles red-envelope reminder voice commands. It applies the same version, confirmation-reply
 * and status-bar-AI checks as the other scene handlers, then lets the payload operation turn the
 * reminder on, turn it off, or open its screen. Switching goes through setSwitchValues, which
 * sends two set_switch requests through a LiveDataConsumer created on the application context. The
 * static helpers can also be called without handle; they rely on appContext having been set by an
 * earlier constructor.
 */
package com.vivo.agent.executor.scene;

import android.content.ContentValues;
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
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataConsumer;

import java.util.Map;

public class RedPocketHandler extends LocalSceneHandler {
    public RedPocketHandler(Context context) {
        super(context);
    }
    private final String tag5 = "RedPocketHandler";

    @Override
    public void handle(String content) {
        LogUtils2.info(tag5, "RedPocketHandler" + content);
        IntentCommand intentCommand = new Gson().fromJson(content, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        String operation = "";
        String nlg = intentCommand.getNlg();
        String cmdIntent = intentCommand.getIntent();
        if (payload != null) {
            // A missing operation key leaves operation null. The switch below maps null to the
            // empty string and so to default, where no response is sent.
            operation = payload.get("operation");
        }

        if (!SceneUtils.isAssistantVersionSupported()) {
            String response = appContext.getString(R.string.scene_nosupport_tips);
            EventDispatcher.getInstance().requestDisplay(response);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        // A confirm key means this call answers the enable card. "1" turns status_bar_ai_enable on
        // and shows card type 27 as on; anything else shows the cancel text. In both cases the
        // requested operation is not carried out.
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
        // Switching the reminder requires the status-bar AI setting. When it is off, an
        // open/cancel card for this intent is shown and "userinteraction" is reported.
        if (!SceneUtils.isStatusBarAiEnabled(appContext)) {
            String positive = appContext.getString(R.string.setting_comfirm_right_open);
            String cancel = appContext.getString(R.string.setting_command_cancel);
            String preview_nlg = appContext.getString(R.string.scene_no_open_tips, ExecutorStatus.getCardTypeName(27));
            SceneUtils.showSceneCard(cmdIntent, preview_nlg, positive, cancel);
            EventDispatcher.getInstance().onRespone("userinteraction");
            return;
        }

        switch (operation == null ? "" : operation) {
            case "open"://开启红包提醒功能
                // Opening sends set_switch 1 then 3, and closing sends 0 then 2. On success, card
                // type 44 is shown with the new on/off state before the nlg is spoken.
                boolean success = setSwitchValues(1, 3);
                if (success) {
                    SettingsSwitchCardData cardData = new SettingsSwitchCardData(nlg, 44, true);
                    EventDispatcher.getInstance().requestCardView(cardData);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("ask_data_error");
                }
                break;
            case "close"://关闭红包提醒功能
                boolean successclose = setSwitchValues(0, 2);
                if (successclose) {
                    SettingsSwitchCardData cardData = new SettingsSwitchCardData(nlg, 44, false);
                    EventDispatcher.getInstance().requestCardView(cardData);
                    EventDispatcher.getInstance().requestNlg(nlg, true);
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("ask_data_error");
                }
                break;
            case "set"://打开红包界面，寻找红包
                // openRedPocket already hides the float window itself, so this branch only shows a
                // hint text on success.
                boolean set = openRedPocket();
                if (set) {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.redpocket_find_tips));
                    EventDispatcher.getInstance().onRespone("success");
                } else {
                    EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
                    EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static entry point for other callers. It uses the same value pairs as handle but discards
     * whether the requests were issued.
     */
    public static void setRedPocketSwitch(boolean value) {
        if (value) {
            setSwitchValues(1, 3);
        } else {
            setSwitchValues(0, 2);
        }
    }

    /**
     * Both requests are sent with "biz_general" and 105000 and share one ContentValues, whose
     * set_switch is replaced before the second call. Their listeners ignore the reported result,
     * so the return value is true when neither fetchData call threw and false when either did.
     */
    private static boolean setSwitchValues(int trainSwtich, int trainToast) {
        ContentValues values = new ContentValues();
        LiveDataConsumer consumer = LiveDataConsumer.create(appContext, "com.vivo.assistant");
        try {
            values.put("set_switch", trainSwtich);
            consumer.fetchData(
                    "biz_general",
                    105000,
                    values,
                    new LiveData.GetListener() {
                        @Override
                        public void onGet(boolean isSuc, LiveData liveData) {

                        }
                    });
            values.put("set_switch", trainToast);
            consumer.fetchData(
                    "biz_general",
                    105000,
                    values,
                    new LiveData.GetListener() {
                        @Override
                        public void onGet(boolean isSuc, LiveData liveData) {

                        }
                    });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开红包页面
     */
    public static boolean openRedPocket() {
        Intent intent = new Intent();
        Uri data = Uri.parse("assistant://vivo.com/guide?to=envelope&from=jovi_voice");
        intent.setData(data);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The agent is notified before the launch, and the float window is hidden after it whether
        // or not the launch succeeded.
        EventDispatcher.getInstance().notifyAgent(0);
        boolean r = ActivityLauncher.startActivitySafely(appContext, intent);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        return r;
    }
}
