/*
 * Toggles a status-bar indicator from a voice command: either the network-speed readout or the
 * battery percentage. The payload "operation" decides on or off, and "bar" decides which
 * indicator. The network-speed path only writes the system setting and broadcasts it. Any other
 * bar value changes the battery percentage, then opens the status-bar settings page and reports
 * whether that launch worked.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class StatusBarSettingHandler extends AbsSettingHandler {

    public StatusBarSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String jsonStr) {
        IntentCommand cmd = new Gson().fromJson(jsonStr, IntentCommand.class);
        Map<String, String> payload = cmd.getPayload();
        String operation = payload.get("operation");
        String type = payload.get("bar");
        String nlg = cmd.getNlg();
        String sessionId = payload.get("sessionId");
        String intentStr = cmd.getIntent();
        boolean result = false;
        boolean checkStatus = false;

        // Only "open" turns the indicator on; "close", any other word or a missing value all turn
        // it off.
        if(!TextUtils.isEmpty(operation) && operation.equals("open")) {
            checkStatus = true;
        } else {
            checkStatus = false;
        }

        // Any bar value other than network_speed, including none, falls into the battery branch.
        if(!TextUtils.isEmpty(type) && type.equals("network_speed")) {
            setNetworkSpeedVisible(checkStatus);
            EventDispatcher.getInstance().requestDisplay(nlg, true);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            setBatteryPercentVisible(checkStatus);
            //跳转到设置页面
            Intent intent = new Intent();
            intent.setAction("com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
            notifyAgent2();
            if (ActivityFlagUtil.needNewTaskFlag()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The launch result picks the reply: a success tip plus collapse of the floating
            // window, or a failure tip with err_intent_start_failure. It is also passed to the
            // pull-event report.
            result = ActivityLauncher.startActivitySafely(appContext, intent);

            if (result) {
                String remindText = appContext.getString(R.string.setting_sim_open_tips);
                EventDispatcher.getInstance().requestNlg(remindText, true);
                // 跳转成功后，如果浮窗存在则收起浮窗
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);

                EventDispatcher.getInstance().onRespone("success");
            } else {
                String remindText = appContext.getString(R.string.setting_fail_tips);
                EventDispatcher.getInstance().requestDisplay(remindText);
                EventDispatcher.getInstance().onResponseForFailure("err_intent_start_failure");
            }

            DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                    intentStr, result);
        }
    }

    @Override
    public void handleCommandWithPayload(String jsonStr, Map<String, String> payload) {
    }

    /**
     * 设置网速显示状态
     */
    private void setNetworkSpeedVisible(boolean checkStatus) {
        // The stored setting and the broadcast "show" extra carry the same 1 or 0, so the two
        // never disagree.
        Settings.System.putInt(appContext.getContentResolver(), "data_usage_show_speed", checkStatus ? 1 : 0);
        Intent intent = new Intent("com.android.action.show_network_speed_statusbar");
        intent.putExtra("show", checkStatus ? 1 : 0);
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
    }

    /**
     * 设置电量百分比显示状态
     */
    private void setBatteryPercentVisible(boolean checkStatus) {
        // Turning on picks 2 or 1 depending on the global show_battery_percent_outside value, and
        // turning off always writes 0. For example, when that global key is unset, getInt returns
        // its default 1, outbat becomes true and 1 is stored; when it is 0, 2 is stored.
        int value = 1;
        if (checkStatus) {
            value = 2;
            boolean outbat = false;
            try {
                int i = 0;
                i = Settings.Global.getInt(AgentApplication.getContext().getContentResolver(), "show_battery_percent_outside", 1);
                LogUtils2.debug("AbsSettingHandler", "is outbar " + i);
                outbat = i != 0;
            } catch (Exception e) {
                LogUtils2.error("AbsSettingHandler", "is outbar " + e.getMessage());
            }
            // 百分比不在电池外侧显示时取 2，否则取 1
            if (outbat) {
                value = 1;
            }
        }
        android.provider.Settings.System.putInt(appContext.getContentResolver(), "show_battery_percentage", checkStatus ? value : 0);
        Intent intent = new Intent("com.android.settings.show_battery_percentage");
        intent.putExtra("show", checkStatus ? value : 0);
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
    }

}
