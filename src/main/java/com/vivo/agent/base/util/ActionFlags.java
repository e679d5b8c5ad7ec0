/*
 * Formats scene times for display, switches a timer scene on and off, and checks whether the
 * device can run it. formatSceneTime picks a relative day label or a full date, then builds the
 * text with the SimpleDateFormat helpers below. The timer methods pair a broadcast to a daemon
 * package with a matching value in the global setting timescene_time, which updateTimerState reads
 * back to decide whether a switch-off is needed. Settings reads return 0 when a key is absent, and
 * the version checks treat a package that cannot be found as version 0.
 */
package com.vivo.agent.base.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.vivo.agent.base.R;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.intentparser.LocalSceneItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ActionFlags {
    public static boolean isTimeSceneEnabled = false;
    public static int timeSceneMode = 1;
    public static int timeSceneCount=0;
    public static boolean isPendingUpdate = false;

    /**
     * Content URIs of a single provider authority, one per home or office value, held as constants
     * so they are parsed once per process.
     */
    public static final Uri atHomeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/is_at_home");
    public static final Uri atOfficeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/is_at_office");
    public static final Uri existHomeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/exist_home");
    public static final Uri existOfficeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/exist_office");
    public static final Uri enterHomeTimeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/enter_home_time");
    public static final Uri leaveHomeTimeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/leave_home_time");
    public static final Uri enterOfficeTimeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/enter_office_time");
    public static final Uri leaveOfficeTimeUri = Uri.parse("content://com.vivo.aiengine.AIEstate/lbs/leave_office_time");

    /**
     * 格式化场景时间，按今天/明天/昨天或日期显示
     *
     * @param timeMillis 时间戳
     * @return 格式化后的时间文本
     */
    public static String formatSceneTime(long timeMillis, boolean isFrequency) {

        // Built on every call; its am and pm labels are used only on the 12-hour paths.
        AmPmFormatter amPmFormatter = new AmPmFormatter();

        Context context = BaseApplication.Companion.getAppContext();
        Calendar calendar = Calendar.getInstance();
        // todayTime is the current instant, not midnight. Tomorrow and yesterday are that instant
        // shifted by 24 hours, which is enough because only their date text is compared below.
        long todayTime = calendar.getTimeInMillis();
        long tomorrowTime = todayTime + DateUtils.DAY_IN_MILLIS;
        long yesterday = todayTime - DateUtils.DAY_IN_MILLIS;

        // Read before the calendar is moved to timeMillis, so year is the current year and
        // targetYear is the target's year.
        int year = calendar.get(Calendar.YEAR);

        // From here on the calendar holds the target time, and the 12-hour branches read hour,
        // minute and AM_PM from it.
        calendar.setTimeInMillis(timeMillis);
        int targetYear = calendar.get(Calendar.YEAR);

        // Days are matched by comparing locale-formatted date text rather than by arithmetic, so
        // targets at 00:01 and 23:59 of the same calendar day both count as today.
        String targetDateTimeString =
                DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE);
        String todayDateTimeString =
                DateUtils.formatDateTime(context, todayTime, DateUtils.FORMAT_SHOW_DATE);
        String tomorrowDateTimeString =
                DateUtils.formatDateTime(context, tomorrowTime, DateUtils.FORMAT_SHOW_DATE);
        String yesterdayDateTimeString =
                DateUtils.formatDateTime(context, yesterday, DateUtils.FORMAT_SHOW_DATE);
        // Frequency labels ignore the date: the result is the localized frequency label plus
        // formatHourMinute's HH:mm, in 24-hour form even when the device uses 12-hour time.
        if (isFrequency) {
            return context.getResources().getString(R.string.time_frequency) + " "
                    + formatHourMinute(timeMillis);
        }
        // The checks run in the order today, tomorrow, yesterday, then year, and the first match
        // returns.
        if (targetDateTimeString.equals(todayDateTimeString)) {
            String todayString = context.getResources().getString(R.string.today);
            String mHourMinute = formatHourMinute(timeMillis);
            // Follows the device's 12/24-hour preference, not the locale.
            if (is24HourFormat(BaseApplication.Companion.getAppContext())) {
                return todayString + " " + mHourMinute;
            } else { // 12小时制：上午/下午 + 时:分
                int getHour = calendar.get(Calendar.HOUR_OF_DAY);
                if (getHour < 12) {
                    // The label comes from the calendar's AM_PM field, so 09:05 gets the am text.
                    String amStr = amPmFormatter.getAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
                    // HOUR runs 0 to 11, so HOUR 0 is shown as 12. For example, 00:30 becomes
                    // 12:30 and 13:05 becomes 1:05.
                    String getHourStr = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                    String getMin = String.valueOf(calendar.get(Calendar.MINUTE));
                    // Pads a single-digit minute, so minute 5 prints as 05.
                    if (getMin.length() == 1) {
                        getMin = "0" + getMin;
                    }
                    // There is no space between the am/pm label and the hour; only the day label
                    // is followed by a space.
                    return todayString + " " + amStr + getHourStr + ":" + getMin;
                } else {
                    String pmStr = amPmFormatter.getAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
                    String getHourStr = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                    String getMin = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (getMin.length() == 1) {
                        getMin = "0" + getMin;
                    }
                    return todayString + " " + pmStr + getHourStr + ":" + getMin;
                }
            }
        } else if (targetDateTimeString.equals(tomorrowDateTimeString)) {
            String tomorrowString = context.getResources().getString(R.string.tomorrow);
            String mHourMinute = formatHourMinute(timeMillis);
            if (is24HourFormat(BaseApplication.Companion.getAppContext())) {
                return tomorrowString + " " + mHourMinute;
            } else { // 12小时制：上午/下午 + 时:分
                int getHour = calendar.get(Calendar.HOUR_OF_DAY);
                if (getHour < 12) {
                    String amStr = amPmFormatter.getAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
                    String getHourStr = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                    String getMin = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (getMin.length() == 1) {
                        getMin = "0" + getMin;
                    }
                    return tomorrowString + " " + amStr + getHourStr + ":" + getMin;
                } else {
                    String pmStr = amPmFormatter.getAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
                    String getHourStr = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                    String getMin = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (getMin.length() == 1) {
                        getMin = "0" + getMin;
                    }
                    return tomorrowString + " " + pmStr + getHourStr + ":" + getMin;
                }
            }
        } else if (targetDateTimeString.equals(yesterdayDateTimeString)) {
            String yesterdayString = context.getResources().getString(R.string.yesterday);
            String mHourMinute = formatHourMinute(timeMillis);
            if (is24HourFormat(BaseApplication.Companion.getAppContext())) {
                return yesterdayString + " " + mHourMinute;
            } else { // 12小时制：上午/下午 + 时:分
                int getHour = calendar.get(Calendar.HOUR_OF_DAY);
                if (getHour < 12) {
                    String amStr = amPmFormatter.getAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
                    String getHourStr = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                    String getMin = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (getMin.length() == 1) {
                        getMin = "0" + getMin;
                    }
                    return yesterdayString + " " + amStr + getHourStr + ":" + getMin;
                } else {
                    String pmStr = amPmFormatter.getAmPmText(calendar.get(Calendar.AM_PM) == Calendar.AM);
                    String getHourStr = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                    String getMin = String.valueOf(calendar.get(Calendar.MINUTE));
                    if (getMin.length() == 1) {
                        getMin = "0" + getMin;
                    }
                    return yesterdayString + " " + pmStr + getHourStr + ":" + getMin;
                }
            }
        } else if (year != targetYear) {
            return formatFullDateTime(timeMillis);
        } else {
            return formatMonthDayTime(timeMillis);
        }
    }

    /**
     * Holds the localized am and pm strings, read from resources by the field initialisers when
     * the object is built. The constructor is package-private, so only code in this package can
     * create one.
     */
    public static class AmPmFormatter {
        private Context appContext = BaseApplication.Companion.getAppContext();
        private String amText = appContext.getString(R.string.am);
        private String pmText = appContext.getString(R.string.pm);

        AmPmFormatter() {
        }

        /**
         * true selects the am text and false the pm text.
         */
        public String getAmPmText(boolean isAM) {
            return isAM ? amText : pmText;
        }
    }

    /**
     * yyyy年MM月dd日 HH:mm:ss
     */
    public static String formatFullDateTime(long timeMillis) {
        // Each call builds its own SimpleDateFormat, so concurrent callers never share one; the
        // class is not thread-safe. format receives the long boxed as a Number, which DateFormat
        // treats as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss",
                Locale.getDefault());
        try {
            String timeText = sdf.format(timeMillis);
            LogUtils.d("TimeSceneUtils", "convert " + timeMillis + " to " + timeText);
            return timeText;
        } catch (Exception exception) {
            LogUtils.d("TimeSceneUtils", "convertTimeStringToTimeMillis FAILED!---" + exception);
            return "";
        }
    }

    /**
     * MM月dd日 HH:mm
     */
    public static String formatMonthDayTime(long timeMillis) {
        // Same scheme as formatFullDateTime, without year and seconds, and it also returns empty
        // text on error.
        SimpleDateFormat sdf = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm", Locale.getDefault());
        try {
            String timeText = sdf.format(timeMillis);
            LogUtils.d("TimeSceneUtils", "convert " + timeMillis + " to " + timeText);
            return timeText;
        } catch (Exception exception) {
            LogUtils.d("TimeSceneUtils", "convertTimeStringToTimeMillis FAILED!---" + exception);
            return "";
        }
    }

    /**
     * HH:mm
     */
    public static String formatHourMinute(long timeMillis) {
        // Always 24-hour HH:mm regardless of the device setting, for example 13:05; empty text on
        // error.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            return sdf.format(timeMillis);
        } catch (Exception exception) {
            LogUtils.d("TimeSceneUtils", "convertTimeStringToTimeMillis FAILED!---" + exception);
            return "";
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm text in the default time zone into epoch milliseconds; any parse
     * failure is logged and returns -1.
     */
    public static long parseDateTimeMillis(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date = sdf.parse(dateTime);
            long timeMillis = date.getTime();
            LogUtils.d("TimeSceneUtils", "convert " + dateTime + " to " + timeMillis);
            return timeMillis;
        } catch (Exception exception) {
            LogUtils.d("TimeSceneUtils", "convertTimeStringToTimeMillis FAILED!---" + exception);
            return -1;
        }
    }

    /**
     * 更新定时功能的开关状态
     *
     * @param enable 开/关
     */
    public static void updateTimerState(boolean enable) {
        // Enabling always broadcasts the value "1" and stores 1, even when the timer is already
        // on.
        if (enable) { //开
            sendToDaemonService(Integer.toString(1), "timer");
            saveSettingsTime(Integer.toString(1));
        } else {
            // Disabling acts only when the stored value is 1. A second disable, or one while the
            // key is unset (read as 0), sends nothing.
            if (getSettingsTime() == 1) { //关
                // Switch-off is signalled by an empty value under the same "timer" condition.
                sendToDaemonService("", "timer");
                saveSettingsTime("0");
            }
        }
    }

    /**
     * 按本地推送开关刷新定时器
     */
    public static void refreshLocalPushTimer() {
        // Unlike updateTimerState, both directions always broadcast and write the setting, so each
        // call brings the daemon and the stored value back in line with the push switch.
        boolean openSceneSwitch = LogUtil2.getLocalPushServiceEnable();
        if (openSceneSwitch) {
            sendToDaemonService(Integer.toString(1), "timer");
            saveSettingsTime(Integer.toString(1));
        } else {
            sendToDaemonService("", "timer");
            saveSettingsTime("0");
        }
    }

    /**
     * 发送广播到守护进程
     */
    public static void sendToDaemonService(String data, String broadcastName) {
        // setPackage restricts the broadcast to the daemon package. The condition name and its
        // value travel as two string extras.
        LogUtils.v("TimeSceneUtils", "sendToDaemonService");
        Intent intent = new Intent();
        intent.setAction("com.vivo.agent.action.time_scene");
        intent.setPackage("com.vivo.daemonService");
        intent.putExtra("timescene_condition", broadcastName);
        intent.putExtra("timescene_value", data);
        ActivityLauncher.sendBroadcastSafely(BaseApplication.Companion.getAppContext(), intent);
    }

    /**
     * Writes an int under any global settings key; getSettingsCondition reads it back.
     */
    public static void saveSettingsCondition(String condition, int falg) {
        LogUtils.d("TimeSceneUtils", "sendtoSettings condition " + condition + "---falg " + falg);
        Settings.Global.putInt(BaseApplication.Companion.getAppContext().getContentResolver(), condition,
                falg);
    }

    /**
     * A missing key or read error is logged and yields 0, so a stored 0 cannot be told apart from
     * an unset key.
     */
    public static int getSettingsCondition(String condition) {
        int falg = 0;
        try {
            falg = Settings.Global.getInt(BaseApplication.Companion.getAppContext().getContentResolver(),
                    condition);
        } catch (Exception e) {
            LogUtils.e("TimeSceneUtils", "getSettingsCondition e:" + e);
        }
        return falg;
    }

    /**
     * The flag string is parsed with Long.valueOf, so it must be numeric. A non-numeric value
     * throws NumberFormatException to the caller before anything is written.
     */
    public static void saveSettingsTime(String falg) {
        LogUtils.d("TimeSceneUtils", "sendtoSettings time " + falg);
        long timeScene = Long.valueOf(falg);
        Settings.Global.putLong(BaseApplication.Companion.getAppContext().getContentResolver(), "timescene_time",
                timeScene);
    }

    /**
     * Returns 0 when timescene_time is unset or unreadable; updateTimerState treats only 1 as on.
     */
    public static long getSettingsTime() {
        long timeScene = 0;
        try {
            timeScene = Settings.Global.getLong(BaseApplication.Companion.getAppContext().getContentResolver(), "timescene_time");
        } catch (Exception e) {
            LogUtils.e("TimeSceneUtils", "", e);
        }
        return timeScene;
    }


    /**
     * 设置定时闹钟
     *
     * @param time 触发时间
     */
    public static void setAlarm(long time) {
        // Uses request code 0 with FLAG_CANCEL_CURRENT, so each call cancels the previous pending
        // broadcast and only the latest alarm stays scheduled. The trigger time is also carried in
        // the time_task_remind extra.
        AlarmManager am = (AlarmManager) BaseApplication.Companion.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.vivo.agent.timescene.action");
        intent.setPackage("com.vivo.base.agent");
        intent.putExtra("time_task_remind", time);
        PendingIntent pending = PendingIntent.getBroadcast(BaseApplication.Companion.getAppContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        LogUtils.v("TimeSceneUtils", "setAlarm the calculate time is " + DayBoundaryUtils.formatDateMinute(time));
        // setAlarmClock takes wall-clock milliseconds, and the same PendingIntent also serves as
        // the alarm's show intent.
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pending), pending);
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * True only when the item's extra map has a taskTimer entry whose value parses as JSON into a
     * non-empty map. A null item or extras, a missing key, or malformed JSON (logged) all give
     * false.
     */
    public static boolean hasTaskTimerExtra(LocalSceneItem item) {
        if (item != null && item.getExtraInfo() != null && item.getExtraInfo().containsKey("taskTimer")) {
            try {
                Map<String, String> taskTimerInfo = JsonUtils.createGson().fromJson(item.getExtraInfo().get("taskTimer"), Map.class);
                if (!CollectionUtils.isEmpty(taskTimerInfo)) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e("TimeSceneUtils", "extra taskTimer exception!", e);

            }
        }
        return false;
    }

    /**
     * An empty map gives false; otherwise the result is true only for an exact, case-sensitive
     * "foreground" command type.
     */
    public static boolean isForegroundTaskTimer(Map<String, String> taskTimerInfo) {
        if (!CollectionUtils.isEmpty(taskTimerInfo)) {
            return TextUtils.equals(taskTimerInfo.get("task_timer_command_type"), "foreground");
        }
        return false;
    }


    /**
     * Gives the same instant as System.currentTimeMillis, read through a default-zone Calendar.
     */
    public static long currentTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }


    /**
     * 获取时间场景状态：1-未开启，2-助手版本过低，0-可用
     */
    public static int getTimeSceneStatus() {

        // Both values start at 0, so a package that cannot be found or an unreadable setting
        // counts as the lowest version.
        int versionCode = 0;
        int aiengineVersionCode = 0;
        try {
            PackageInfo pi = BaseApplication.Companion.getAppContext().getPackageManager().getPackageInfo("com.vivo.assistant",
                    PackageManager.GET_CONFIGURATIONS);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (Exception e) {
            LogUtils.v("TimeSceneUtils", e.getMessage());
        }

        try {
            aiengineVersionCode = Settings.Global.getInt(BaseApplication.Companion.getAppContext().
                    getContentResolver(), "agent_time_scene", 0);
        } catch (Exception e) {
            LogUtils.v("TimeSceneUtils", e.getMessage());
        }

        // The setting is checked first, so when both checks fail the result is 1. For example,
        // setting 1 with version 33000 gives 2, and setting 0 gives 1 whatever the version.
        if (aiengineVersionCode < 1) {
            return 1;
        }

        if (versionCode < 33010) {
            return 2;
        }

        return 0;
    }

    /**
     * Both packages must be at or above their thresholds, and a package that cannot be found reads
     * as 0 and fails. Unlike getTimeSceneStatus, the second value here is the other package's
     * versionCode, not a global setting.
     */
    public static boolean isAssistantVersionSupported() {
        boolean isSupported = false;
        int versionCode = 0;
        int aiengineVersionCode = 0;
        try {
            PackageInfo pi = BaseApplication.Companion.getAppContext().getPackageManager().getPackageInfo("com.vivo.assistant",
                    PackageManager.GET_CONFIGURATIONS);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (Exception e) {
            LogUtils.v("TimeSceneUtils", e.getMessage());
        }

        try {
            PackageInfo aiengineInfo = BaseApplication.Companion.getAppContext().getPackageManager().getPackageInfo("com.vivo.aiengine",
                    PackageManager.GET_CONFIGURATIONS);
            if (aiengineInfo != null) {
                aiengineVersionCode = aiengineInfo.versionCode;
            }
        } catch (Exception e) {
            LogUtils.v("TimeSceneUtils", e.getMessage());
        }

        LogUtils.d("TimeSceneUtils", "the assiatantCode is " + versionCode + " the aiengineCode is  " + aiengineVersionCode);
        // For example, 33305 and 1210 give false, while 33305 and 1211 give true.
        if (versionCode >= 33305 && aiengineVersionCode >= 1211) {
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * Exact, case-sensitive match against six command names; null or empty input gives false.
     */
    public static boolean isSupportedCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        return command.equals("map.navigation") ||
                command.equals("music.play_music") ||
                command.equals("social.send_message") ||
                command.equals("social.red_pocket") ||
                command.equals("broadcast.play_broadcast") ||
                command.equals("music.play_music_list");
    }
}
