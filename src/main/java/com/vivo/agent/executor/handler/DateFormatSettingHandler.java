/*
 * Switches the clock between 12-hour and 24-hour display from a voice command. The JSON command is
 * parsed with Gson, and its "date_format" payload value picks the branch. For "24" or "12" the
 * handler writes the system setting and then broadcasts a time-change intent. With no value it
 * opens the date settings page instead, and each branch ends by answering through the
 * EventDispatcher singleton.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

/**
 * 设置时间格式(12小时 24 小时制)
 */
public class DateFormatSettingHandler extends AbsSettingHandler {

    public DateFormatSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String jsonStr) {
        LogUtils2.info("AbsSettingHandler", "HandleCommand: GameSettingHandler");
        IntentCommand cmd = new Gson().fromJson(jsonStr, IntentCommand.class);
        String nlg = cmd.getNlg();
        Map<String, String> payload = cmd.getPayload();
        String intentStr = cmd.getIntent();
        String dateFormat = payload.get("date_format");
        if (!TextUtils.isEmpty(dateFormat)) {
            // Only the exact strings "24" and "12" are accepted; any other non-empty value, such
            // as "24h", changes nothing and is answered with the nlu_data_error failure.
            if("24".equals(dateFormat)){
                // The setting is written before the broadcast, so it already holds the new value
                // when the time-change intent goes out.
                setTimeFormat(appContext, true);

                broadcastTimeFormat(appContext, true);
                EventDispatcher.getInstance().requestDisplay(nlg);
                EventDispatcher.getInstance().onRespone("success");
            } else if("12".equals(dateFormat)){
                setTimeFormat(appContext, false);
                broadcastTimeFormat(appContext,  false);
                EventDispatcher.getInstance().requestDisplay(nlg);
                EventDispatcher.getInstance().onRespone("success");
            } else {
                LogUtils2.info("AbsSettingHandler", "SystemTimeHander date_format is null");
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            }
        } else {
            // An empty or missing format means no choice was given, so the date settings screen is
            // opened for a manual pick.
            notifyAgent2();
            Intent intent = new Intent("android.settings.DATE_SETTINGS");
            if (ActivityFlagUtil.needNewTaskFlag()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ActivityLauncher.startActivitySafely(appContext, intent);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    @Override
    public void handleCommandWithPayload(String jsonStr, Map<String, String> payload) {
    }

    /**
     * Stores "24" for true and "12" for false under the time_12_24 system key; the null case would
     * store null, but both callers pass a literal true or false.
     */
    private static void setTimeFormat(Context context, Boolean format24Hour) {
        String timeFormatString = format24Hour == null ? null : (format24Hour ? "24" : "12");
        Settings.System.putString(context.getContentResolver(), "time_12_24", timeFormatString);
    }


    /**
     * Encodes the 24-hour preference extra as 1 for 24-hour, 0 for 12-hour and 2 for null.
     */
    private static void broadcastTimeFormat(final Context context, Boolean format24Hour) {
        final Intent intent = new Intent(Intent.ACTION_TIME_CHANGED);
        intent.addFlags(0);
        intent.putExtra(Intent.EXTRA_TIME_PREF_24_HOUR_FORMAT, format24Hour == null ?
                2 : (format24Hour ? 1 : 0));
        ActivityLauncher.sendBroadcastSafely(context, intent);
    }

}
