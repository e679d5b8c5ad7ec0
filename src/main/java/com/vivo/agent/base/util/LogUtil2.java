/*
 * Holds the preference keys for push and notification settings in the "push_pref" store. It
 * decides whether local push is allowed by ANDing three stored switches, each defaulting to true,
 * with the system notification setting for this app. enableServiceByLabel writes one of those
 * switches only when it changes and then calls startPushService, so getLocalPushServiceEnable sees
 * the new value on its next call. The remaining helpers compute times: the first timestamp of the
 * first daily usage-stats entry, a random instant inside a range, and the start of the current
 * local day.
 */
package com.vivo.agent.base.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.prefs.AgentPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LogUtil2 {

    public static final String PRF_KEY_NEW_USER_ST = "new_user_st";
    public static final String PRF_KEY_IS_AMS_PROCESS_FIRST_START = "is_ams_process_first_start"; //标识是否为AMS进程第一次启动

    //Jovi push
    public static final String PRF_KEY_TASK_FIRST_LABEL_ID = "first_label_id";
    public static final String PRF_KEY_TASK_SECOND_LABEL_ID = "second_label_id";
    public static final String PRF_KEY_TASK_TIMER_ID = "task_timer";
    public static final String PRF_KEY_PUSH_DATA = "sp_push_data";
    public static final String PRF_KEY_LOCAL_PUSH_LABEL_JSON = "local_push_label_json";

    /**
     * Preference store name used by every read and write of a switch in this class.
     */
    public static final String PUSH_PREF_NAME = "push_pref";
    public static final String PRF_KEY_JOVI_NOTIFICATION_SWITCH = "jovi_notification_switch";
    public static final String JOVI_NOTIFICATION_SWITCH = "JOVI_NOTIFICATION_SWITCH";
    public static final String PRF_KEY_PUSH_SERVICE_ENABLE_BY_UNIFIED =
            "push_service_enable_by_unified";
    /**
     * Private: inside this class only enableServiceByLabel writes it and getLocalPushServiceEnable
     * reads it, both with default true.
     */
    private static final String PRF_KEY_PUSH_SERVICE_ENABLE_BY_LABEL =
            "push_service_enable_by_label";
    public static final String PUSH_ENABLE_BY_UNIFIED = "PUSH_ENABLE_BY_UNIFIED";

    /**
     * The platform broadcast action sent when the user blocks or unblocks notifications for an
     * app.
     */
    public static final String ACTION_SYSTEM_NOTIFICATION_ENABLE =
            "android.app.action.APP_BLOCK_STATE_CHANGED";
    public static final String USER_PRIVACY_KEY = "USER_PRIVACY_KEY";

    private static final String TAG = "PushBaseUtils";

    protected static boolean isUserPrivacyConfirmed = false;

    /**
     * 获取 Android通知推送服务是否开启
     */
    public static boolean getLocalPushServiceEnable() {
        Context context = BaseApplication.Companion.getAppContext();
        boolean isSwitchEnable = (boolean) AgentPreferences.getValue(PUSH_PREF_NAME, PRF_KEY_JOVI_NOTIFICATION_SWITCH, Boolean.valueOf(true));
        boolean isEnableByLable = (boolean) AgentPreferences.getValue(PUSH_PREF_NAME, PRF_KEY_PUSH_SERVICE_ENABLE_BY_LABEL, Boolean.valueOf(true));
        //获取系统通知栏开关状态
        boolean isEnableBySystem = NotificationManagerCompat.from(context).areNotificationsEnabled();
        //获取通知开关状态
        boolean isEnableByUnified = (boolean) AgentPreferences.getValue(PUSH_PREF_NAME, PRF_KEY_PUSH_SERVICE_ENABLE_BY_UNIFIED, Boolean.valueOf(true));
        LogUtils.v(TAG, "getLocalPushServiceEnable pushSwitchEnabled: " + isSwitchEnable
                + " systemPushEnabled: " + isEnableBySystem
                + " enableByLabel: " + isEnableByLable + " enableByUnified: " + isEnableByUnified);
        // Any single false blocks push. Example: all three preferences are unset, so each reads
        // true, but notifications for the app are off in system settings. isEnableBySystem is then
        // false, and so is the result.
        return isSwitchEnable && isEnableBySystem && isEnableByLable && isEnableByUnified;
    }

    public static long getFirsBootTime(Context context) {
        long bootTime = 0;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (mUsageStatsManager != null) {
            // Asks for daily buckets from epoch 0 to now and takes the first entry's
            // getFirstTimeStamp. A missing service or a null or empty list leaves the result at 0.
            List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
            if (statsList != null && statsList.size() > 0) {
                UsageStats stats = statsList.get(0);
                bootTime = stats.getFirstTimeStamp();
                LogUtils.d(TAG, "getFirsBootTime UsageStats pkg: " + stats.getPackageName()
                        + " getFirstTimeStamp: " + DayBoundaryUtils.formatDateTime(bootTime));
            }
        }
        return bootTime;
    }

    /**
     * The result lies in [startTime, endTime), because Random.nextInt(n) yields 0 to n-1. Example:
     * start 1000 and end 1600 give n = 600 and a value from 1000 to 1599. An empty or reversed
     * range returns 0, not startTime.
     */
    public static long getRandomTime(long startTime, long endTime) {
        if (endTime - startTime > 0) {
            return startTime + new Random().nextInt((int) (endTime - startTime));
        }
        return 0;
    }

    /**
     * Gives local midnight of today in the default time zone, in epoch milliseconds. All four
     * fields below the day must be zeroed, or leftover minutes, seconds or milliseconds from the
     * current time would remain.
     */
    public static long getTodayStartTime() {
        //当前时间的 Calendar 实例
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        //今天的 00:00:00 时间的 Calendar 实例
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static void enableServiceByLabel(boolean enable) {
        Context context = BaseApplication.Companion.getAppContext();
        boolean oldEnable = (boolean) AgentPreferences.getValue(PUSH_PREF_NAME, PRF_KEY_PUSH_SERVICE_ENABLE_BY_LABEL, Boolean.valueOf(true));
        // Writing only on a change means repeating a call with the same value neither commits
        // again nor calls startPushService again.
        if (oldEnable != enable) {
            AgentPreferences.commitValue(PUSH_PREF_NAME, PRF_KEY_PUSH_SERVICE_ENABLE_BY_LABEL, enable);
            startPushService(context);
        }
    }

    public static void startPushService(Context context) {
    }

    public static void startServiceByJoviPushSwitch(boolean z) {
    }

    public static void startServiceByPrivacyConfirmed(boolean z) {
    }

    public static void startServiceByUnified(boolean z) {
    }

    public static void stopPushService() {
    }
}
