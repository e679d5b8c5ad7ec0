package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.device.ActivityLauncher;

/**
 * Time-scene timed reminder: the alarm ActionFlags.setAlarm sets ("com.vivo.agent.timescene.action",
 * extra time_task_remind) starts AgentService with the time mission action, whose
 * timescene_remindtime is that time.
 */
public class TimeSceneMissionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.vivo.agent.timescene.action".equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent("com.vivo.agent.action.remind_time_mission");
        service.setClassName(context, "com.vivo.agent.AgentService");
        service.putExtra("timescene_remindtime", String.valueOf(intent.getLongExtra("time_task_remind", 0)));
        ActivityLauncher.startServiceSafely(context, service);
    }
}
