/*
 * Schedules automatic power-on and power-off of the phone from a voice command, or opens the
 * scheduling page. handleCommand rejects secondary users and parses the JSON with Gson. It turns
 * the seven-character repeat pattern into display text and a day mask, and parses the on and off
 * times into a SettingsTimerSwitchCardData card. It then dispatches on operation_power, and
 * setting an alarm broadcasts an AlarmEntry serialized to JSON to an explicitly named receiver.
 * Per-command results live in instance fields, so two commands handled at once on one instance
 * would share them.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.MultiUserManager;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.SettingsTimerSwitchCardData;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时开关机
 */
public class TimingPowerSettingHandler extends AbsSettingHandler {

    /**
     * Per-command state is kept in fields. onTimes and offTimes are cleared at the start of each
     * command and only assigned when their time is present.
     */
    private Context context;
    /**
     * Each pattern is seven '0' or '1' flags. Going by getWeekString, index 0 is Sunday, 1
     * Saturday, and so on down to 6 for Monday, so this pattern means Monday to Friday.
     */
    private static String WORKING_DAYS_PATTERN = "0011111";
    private static String WEEKEND_PATTERN = "1100000";
    private static String EVERY_DAY_PATTERN = "1111111";
    /**
     * All days off. It is used when the payload gives no repeat value, and getWeekString then
     * returns an empty string.
     */
    private static String NO_DAY_PATTERN = "0000000";
    private String nlgText;
    private String repeatText;
    private SettingsTimerSwitchCardData timerCard;
    private int[] onTimes;
    private int[] offTimes;
    private String[] onShowTimes;
    private String[] offShowTimes;
    /**
     * Day mask from AlarmUtils.getDaysOfWeek, passed unchanged to the card and to each AlarmEntry.
     */
    private int daysOfWeek;

    public TimingPowerSettingHandler(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public void handleCommand(String jsonStr) {
        // Checked before parsing, so a secondary user gets the unsupported message and a success
        // answer without any alarm being touched.
        if(!MultiUserManager.getInstance().isSystemUser()){
            EventDispatcher.getInstance().requestDisplay(context.getString(R.string.sub_user_unsupport));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        IntentCommand cmd = new Gson().fromJson(jsonStr, IntentCommand.class);
        Map<String, String> payload = cmd.getPayload();
        nlgText = cmd.getNlg();
        // Reset so that times parsed for an earlier command cannot pass the null checks in the
        // dispatch below.
        onTimes = null;
        offTimes = null;
        String repeat = payload.get("repeat");
        // 操作内容
        String operation_power = payload.get("operation_power");
        String openTime = payload.get("power_on_time");
        String closeTime = payload.get("power_off_time");
        if (TextUtils.isEmpty(repeat)) {
            repeat = NO_DAY_PATTERN;
        }

        // The three named patterns use fixed wording; any other string, including the all-off
        // default, is spelled out day by day.
        if (WORKING_DAYS_PATTERN.equals(repeat)) {
            repeatText = context.getString(R.string.working_day);
        } else if (WEEKEND_PATTERN.equals(repeat)) {
            repeatText = context.getString(R.string.week);
        } else if (EVERY_DAY_PATTERN.equals(repeat)) {
            repeatText = context.getString(R.string.alarm_every_day);
        } else {
            repeatText = this.getWeekString(repeat);
        }

        daysOfWeek = AlarmUtils.getDaysOfWeek(repeat);
        timerCard = new SettingsTimerSwitchCardData(nlgText, 201, repeatText);
        timerCard.setTitleText(nlgText);
        timerCard.setDaysOfWeek(daysOfWeek);

        // setOnAndOff records which times were given: 3 for both, 2 for only power-off, 1 for only
        // power-on. With neither, no branch runs and both arrays stay null, so every alarm-setting
        // operation below falls through to nlu_data_error.
        if(!TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(closeTime)) {
            timerCard.setOnAndOff(3);
            onTimes = AlarmUtils.parseTime(openTime);
            offTimes = AlarmUtils.parseTime(closeTime);
            onShowTimes = AlarmUtils.getShowTime(openTime);
            offShowTimes = AlarmUtils.getShowTime(closeTime);
            // A time AlarmUtils cannot parse ends the command with system_data_error. Otherwise
            // index 0 is the hour and 1 the minute, and the display text comes from index 1 of
            // getShowTime.
            if(onTimes == null || offTimes == null){
                EventDispatcher.getInstance().onResponseForFailure("system_data_error");
                return;
            }
            timerCard.setOnHour(onTimes[0]);
            timerCard.setOnMinutes(onTimes[1]);
            timerCard.setOffHour(offTimes[0]);
            timerCard.setOffMinutes(offTimes[1]);

            timerCard.setShowOnTime(onShowTimes[1]);
            timerCard.setShowOffTime(offShowTimes[1]);
        } else if(TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(closeTime)){
            timerCard.setOnAndOff(2);
            offTimes = AlarmUtils.parseTime(closeTime);
            offShowTimes = AlarmUtils.getShowTime(closeTime);
            if(offTimes == null){
                EventDispatcher.getInstance().onResponseForFailure("system_data_error");
                return;
            }
            timerCard.setOffHour(offTimes[0]);
            timerCard.setOffMinutes(offTimes[1]);

            timerCard.setShowOffTime(offShowTimes[1]);
        } else if(!TextUtils.isEmpty(openTime) && TextUtils.isEmpty(closeTime)){
            timerCard.setOnAndOff(1);
            onTimes = AlarmUtils.parseTime(openTime);
            onShowTimes = AlarmUtils.getShowTime(openTime);
            if(onTimes == null){
                EventDispatcher.getInstance().onResponseForFailure("system_data_error");
                return;
            }
            timerCard.setOnHour(onTimes[0]);
            timerCard.setOnMinutes(onTimes[1]);

            timerCard.setShowOnTime(onShowTimes[1]);
        }

        // Each operation also needs its parsed time. Asking for power_on while only an off time
        // was given therefore skips every alarm branch and ends in the final nlu_data_error.
        if ("power_on".equals(operation_power) && onTimes != null) {
            // Power-on alarms use id 1 and power-off alarms id 3, both in the entry sent to the
            // receiver and on the card.
            setPowerOnAlarm(1, true, onTimes[0], onTimes[1], daysOfWeek);
            timerCard.setmId(1);
            timerCard.setBtnOn(true);
            EventDispatcher.getInstance().requestCardView(timerCard);
            EventDispatcher.getInstance().requestNlg(nlgText, true);
            EventDispatcher.getInstance().onRespone("success");
        } else if ("power_off".equals(operation_power) && offTimes != null) {
            timerCard.setmId(3);
            timerCard.setBtnOn(true);
            setPowerOffAlarm(3, true, offTimes[0], offTimes[1], daysOfWeek);
            EventDispatcher.getInstance().requestCardView(timerCard);
            EventDispatcher.getInstance().requestNlg(nlgText, true);
            EventDispatcher.getInstance().onRespone("success");
        } else if ("power_on_off".equals(operation_power) && onTimes != null && offTimes != null) {
            timerCard.setmId(1);
            timerCard.setmId(3);
            timerCard.setBtnOn(true);
            setPowerOnAlarm(1, true, onTimes[0], onTimes[1], daysOfWeek);
            setPowerOffAlarm(3, true, offTimes[0], offTimes[1], daysOfWeek);
            EventDispatcher.getInstance().requestCardView(timerCard);
            EventDispatcher.getInstance().requestNlg(nlgText, true);
            EventDispatcher.getInstance().onRespone("success");
        } else if ("go_to_page".equals(operation_power)) {
            openPowerOnOffAlarm();
            // On a locked screen the unlock prompt is spoken in place of the command's own text.
            if (!SpecialStateBaseUtil.checkLockScreen(context)) {
                EventDispatcher.getInstance().requestNlg(nlgText, true);
            } else {
                String unlockTips = context.getString(R.string.setting_unlock_continue);
                EventDispatcher.getInstance().requestNlg(unlockTips, true);
            }
            // 跳转成功后，如果浮窗存在则收起浮窗
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            EventDispatcher.getInstance().onRespone("success");
        } else if("unsupported".equals(operation_power)){
            EventDispatcher.getInstance().requestDisplay(nlgText);
            EventDispatcher.getInstance().onResponseForFailure("failure");
        } else {
            LogUtils2.info("TimePowerOnOffHander", "TimePowerOnOffHander operation is error");
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
        }
    }

    @Override
    public void handleCommandWithPayload(String jsonStr, Map<String, String> payload) {
    }

    /**
     * 把"1111110"格式的重复标识转化成周几的文字
     */
    private String getWeekString(String repeat) {
        LogUtils2.debug("TimePowerOnOffHander", "getWeekStr: " + "repeat: " + repeat);
        List<String> weekList;
        String[] weekString = new String[7];
        weekString[0] = context.getString(R.string.Sunday);
        weekString[1] = context.getString(R.string.Saturday);
        weekString[2] = context.getString(R.string.Friday);
        weekString[3] = context.getString(R.string.Thursday);
        weekString[4] = context.getString(R.string.Wednesday);
        weekString[5] = context.getString(R.string.Tuesday);
        weekString[6] = context.getString(R.string.Monday);
        weekList = new ArrayList<>();
        String week = "";
        // Flag i maps to weekString[i], so the list is built Sunday first and then reversed to run
        // Monday first. For example, "0011111" gives Friday, Thursday, Wednesday, Tuesday, Monday,
        // which reversed reads Monday to Friday, joined with a full-width comma. Characters past
        // the seventh are ignored, and null gives an empty string.
        if (repeat != null) {
            char[] arr = repeat.trim().toCharArray();
            for (int i = 0, j = arr.length; i < j; i++) {
                String c = String.valueOf(arr[i]);
                if (c.equals("1") && i < 7) {
                    weekList.add(weekString[i]);
                }
            }
            Collections.reverse(weekList);
            for (int i = 0; i < weekList.size(); i++) {
                if (!TextUtils.isEmpty(week)) {
                    week = week + "，" + weekList.get(i);
                } else {
                    week = weekList.get(i);
                }
            }
        }
        return week;
    }

    private void openPowerOnOffAlarm(){
        // Opens the scheduled power on/off page by explicit component through startActivitySafely;
        // the launch result is not checked.
        notifyAgent2();
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.android.BBKCrontab", "com.android.BBKCrontab.schpwronoff.AlarmClock");
        intent.setComponent(componentName);
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * This method is static yet reads appContext, so that field is a static one inherited from
     * AbsSettingHandler. It wraps one AlarmEntry JSON string in a one-element array under
     * pwr_onoff_settings and sends it to an explicitly named receiver class.
     */
    public static void setPowerOnAlarm(int id, boolean enabled, int hour, int minutes, int daysOfWeek) {
        String[] settings = new String[1];
        settings[0] = new AlarmEntry(id, enabled, hour, minutes, daysOfWeek).toString();
        Intent intent = new Intent("com.android.BBKCrontab.SET_PWRONOFF");
        intent.setClassName("com.android.BBKCrontab", "com.android.BBKCrontab.CrontabSetReceiver");
        intent.putExtra("pwr_onoff_settings", settings);
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
    }

    /**
     * Builds the same broadcast as setPowerOnAlarm; the two alarms differ only by the id the
     * caller passes, 3 here versus 1.
     */
    public static void setPowerOffAlarm(int id, boolean enabled, int hour, int minutes, int daysOfWeek) {
        String[] settings = new String[1];
        settings[0] = new AlarmEntry(id, enabled, hour, minutes, daysOfWeek).toString();
        Intent intent = new Intent("com.android.BBKCrontab.SET_PWRONOFF");
        intent.setClassName("com.android.BBKCrontab", "com.android.BBKCrontab.CrontabSetReceiver");
        intent.putExtra("pwr_onoff_settings", settings);
        ActivityLauncher.sendBroadcastSafely(appContext, intent);
    }

    /**
     * Value holder that is never changed after construction; its only output is its JSON text.
     */
    private static class AlarmEntry{

        private int daysOfWeek;
        private int alarmId;
        private boolean enabled;
        private int hour;
        private int minutes;

        private AlarmEntry(int id, boolean enabled, int hour, int minutes, int daysOfWeek) {
            this.daysOfWeek = daysOfWeek;
            this.alarmId = id;
            this.enabled = enabled;
            this.hour = hour;
            this.minutes = minutes;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }

        private JSONObject toJson() {
            final JSONObject jo = new JSONObject();
            try {
                // Writes the keys id, enabled, hour, minutes and daysOfWeek, so id 1, hour 7 and
                // minutes 30 appear as "id":1, "hour":7, "minutes":30. If a put throws, the keys
                // added before it are kept and the object is still returned.
                jo.put("id", this.alarmId).put("enabled", this.enabled).put("hour", this.hour).put("minutes", this.minutes).put("daysOfWeek", this.daysOfWeek);
            } catch (JSONException e) {
                LogUtils2.error("TimePowerOnOffHander", "", e);
            }
            return jo;
        }
    }

}
