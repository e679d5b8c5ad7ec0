/*
 * Opens the mobile network settings page for 5G in answer to a voice command, after checks that
 * can each end the command early. Only the system user proceeds; other users get an
 * unsupported-user message. The device must be a 5G product and must not report an empty SIM list,
 * otherwise a tip is shown. Unlike the other settings handlers here, the spoken reply and success
 * come only when the activity actually starts; a failed start shows a tip and reports
 * err_intent_start_failure.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.List;
import java.util.Map;

/**
 * 类名称：FifthGSettingHandler
 * 类用途：5G开关处理器
 */
public class FifthGSettingHandler extends AbsSettingHandler {

    public FifthGSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String command) {
        LogUtils2.d("FifthGSettingHandler", "handle command: " + command);
        IntentCommand intentCommand = new Gson().fromJson(command, IntentCommand.class);
        Map<String, String> payload = intentCommand.getPayload();
        // operation is only logged; the same page opens whatever it asks for.
        String operation = payload.get("operation");
        String nlg = intentCommand.getNlg();
        String sessionId = payload.get("sessionId");
        String intentName = intentCommand.getIntent();

        Intent fifthGIntent = new Intent();
        LogUtils2.d("FifthGSettingHandler", "operation: " + operation + " currentIntent: " + intentName);
        if (MultiUserManager.getInstance().isSystemUser()) {
            boolean isSupport5G = AppLaunchUtil2.isFiveGProduct();
            LogUtils2.d("FifthGSettingHandler", "isSupport5G: " + isSupport5G);
            if (!isSupport5G) {
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_device_is_not_support_5g));
                // Reported as success: the tip shown is the whole reply.
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            List<?> list = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
            LogUtils2.d("FifthGSettingHandler", "SIMInfo list:" + list);
            // A null list skips this check and goes on to the launch; only an empty list stops
            // here.
            if(list != null && list.size() == 0){
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_need_insert_5g_simcard));
                EventDispatcher.getInstance().onRespone("success");
                return;
            }

            fifthGIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings"));
            notifyAgent2();
            // NEW_TASK is set only when ActivityFlagUtil says it is required; setFlags replaces
            // rather than adds, which is fine since the intent has no flags yet.
            if (ActivityFlagUtil.isNewTaskRequired()){
                fifthGIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            boolean actStatus = ActivityLauncher.startActivitySafely(appContext, fifthGIntent);
            if (actStatus) {
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                String displayTips = appContext.getString(R.string.setting_fail_tips);
                EventDispatcher.getInstance().requestDisplay(displayTips);
                EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
            }
            // Reported for both outcomes, after the response has been sent.
            DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2", intentName, actStatus);
        } else {
            String displayTips = appContext.getString(R.string.sub_user_unsupport);
            EventDispatcher.getInstance().requestDisplay(displayTips);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    @Override
    public void handleCommandWithPayload(String command, Map<String, String> payload) {

    }
}
