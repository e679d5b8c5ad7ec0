/*
 * Schedules and cancels a daily repeating broadcast to a fixed receiver component, driven by JSON
 * requests from the push page. createTimingRemind and cancelTimingRemind unwrap the "param" object
 * and pass its fields to scheduleAlarm and cancelAlarm. Both of those build the PendingIntent from
 * the same action and component, so a cancel matches the alarm set earlier. The latest
 * PendingIntent is kept in a field, and the trigger Calendar is rebuilt on every schedule.
 */
package com.vivo.agent.pushview.presenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.PushViewActivity2;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPresenter {
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    /**
     * Package-visible and replaced with a fresh Calendar on each scheduleAlarm call.
     */
    Calendar calendar;
    private PushViewActivity2 mView;

    /**
     * The context must be a PushViewActivity2, or the cast throws ClassCastException. The
     * AlarmManager is taken from the application context, not from the passed one.
     */
    public AlarmPresenter(Context context) {
        this.mView = (PushViewActivity2) context;
        this.mAlarmManager = (AlarmManager) AgentApplication.getContext().getSystemService("alarm");
    }

    public void createTimingRemind(String str) {
        String tag = "AlarmPresenter";
        LogUtils2.info(tag, "createTimingRemind data = " + str);
        if (str != null) {
            try {
                // All five keys must be present under "param", because getString throws on a
                // missing key. The time arrives as a string, so a non-numeric value throws
                // NumberFormatException. Both failures land in the broad catch below, and nothing
                // is scheduled.
                JSONObject jSONObject = new JSONObject(str).getJSONObject("param");
                scheduleAlarm(jSONObject.getString("timing_remind_action"), Long.parseLong(jSONObject.getString("timing_remind_time")), jSONObject.getString("timing_remind_notification_title"), jSONObject.getString("timing_remind_notification_content"), jSONObject.getString("timing_remind_notification_url"));
            } catch (Exception e) {
                LogUtils2.error(tag, "createTimingRemind Error!");
            }
        }
    }

    public void cancelTimingRemind(String str) {
        String tag = "AlarmPresenter";
        LogUtils2.info(tag, "cancelTimingRemind data = " + str);
        if (str != null) {
            try {
                // Only the action is read, since it alone identifies the alarm to cancel. Bad JSON
                // or a missing key is logged, and no alarm changes.
                cancelAlarm(new JSONObject(str).getJSONObject("param").getString("timing_remind_action"));
            } catch (JSONException e) {
                LogUtils2.error(tag, "cancelTimingRemind Error!");
            }
        }
    }

    public void release() {
        // Drops the activity reference only; alarms already registered stay in place.
        this.mView = null;
    }

    public void scheduleAlarm(String action, long remindTime, String title, String content, String url) {
        String tag = "AlarmPresenter";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("scheduleAlarmMessage remindTime = ");
        stringBuilder.append(remindTime);
        stringBuilder.append(", action = ");
        stringBuilder.append(action);
        LogUtils2.info(tag, stringBuilder.toString());
        // remindTime must be positive and action non-empty, or the call ends silently. remindTime
        // is used only for this gate and for logging; the trigger instant comes from the calendar
        // below.
        if (remindTime > 0 && !TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.setComponent(new ComponentName("com.vivo.base.agent", "com.vivo.agent.receiver.CultivateTaskReceiver"));
            intent.putExtra("timing_remind_notification_title", title);
            intent.putExtra("timing_remind_notification_content", content);
            intent.putExtra("timing_remind_notification_url", url);
            // PendingIntent matching compares the intent's action and component but not its
            // extras. This lets cancelAlarm rebuild an equal intent without the title, content and
            // URL.
            this.mPendingIntent = PendingIntent.getBroadcast(AgentApplication.getContext(), 0, intent, 335544320);
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeInMillis(System.currentTimeMillis());
            long currentTimeMillis = System.currentTimeMillis();
            this.calendar.setTimeInMillis(System.currentTimeMillis());
            // The fields set next are interpreted in the GMT+8 zone, whatever zone the device
            // uses.
            this.calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Fixed values overwrite the current time-of-day fields, so every schedule targets the
            // same clock time in that zone.
            this.calendar.set(11, 19);
            this.calendar.set(12, 0);
            this.calendar.set(13, 1);
            this.calendar.set(14, 1);
            long timeInMillis = this.calendar.getTimeInMillis();
            // If that instant has already passed, add(5, 1) advances the calendar so the first
            // trigger lies ahead of now.
            if (currentTimeMillis > timeInMillis) {
                this.calendar.add(5, 1);
            }
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("scheduleAlarmMessage systemTime = ");
            stringBuilder2.append(currentTimeMillis);
            stringBuilder2.append(", selectTime = ");
            // timeInMillis was read before that adjustment, so the logged selectTime can be
            // earlier than the actual first trigger.
            stringBuilder2.append(timeInMillis);
            LogUtils2.info(tag, stringBuilder2.toString());
            // Repeats once a day.
            this.mAlarmManager.setInexactRepeating(0, this.calendar.getTimeInMillis(), 86400000L, this.mPendingIntent);
        }
    }

    public void cancelAlarm(String str) {
        LogUtils2.info("AlarmPresenter", "cancelAlarmMessage action = " + str);
        if (!TextUtils.isEmpty(str)) {
            // The intent is rebuilt with the same action and component as in scheduleAlarm so the
            // lookup finds the registered alarm. An empty action does nothing.
            Intent intent = new Intent(str);
            intent.setComponent(new ComponentName("com.vivo.base.agent", "com.vivo.agent.receiver.CultivateTaskReceiver"));
            this.mPendingIntent = PendingIntent.getBroadcast(AgentApplication.getContext(), 0, intent, 335544320);
            this.mAlarmManager.cancel(this.mPendingIntent);
            this.mPendingIntent = null;
        }
    }
}
