package com.vivo.agent.content.text;

import android.content.Context;
import android.database.Cursor;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.content.database.DatabaseProvider;

/**
 * Time-scene reminders in the database (DatabaseProvider's time_scene table).
 */
public class TimeSceneDataBaseUtil {
    private static final String TAG = "TimeSceneDataBaseUtil";

    /**
     * Arms the alarm for the earliest timed reminder still to ring after now; with none left, no
     * alarm is set.
     */
    public static void calculateNextRemindTime() {
        Context context = BaseApplication.Companion.getAppContext();
        long now = System.currentTimeMillis();
        long next = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DatabaseProvider.TIME_SCENE_URI,
                    new String[]{"remind_time"},
                    "condition IN ('time', 'time_boot') AND ring_status = 0 AND remind_time > ?",
                    new String[]{String.valueOf(now)}, "remind_time ASC");
            if (cursor != null && cursor.moveToFirst()) {
                next = cursor.getLong(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "calculateNextRemindTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "next remind time " + next);
        if (next > 0) {
            ActionFlags.setAlarm(next);
        }
    }

    /**
     * For each condition a task can wait on (bluetooth, wifi, arriving at or leaving home or
     * company), tells the settings whether any task still waits on it (1) or none does (0), so
     * the condition is only watched while it has tasks.
     */
    public static void registerEmptyCountChecks() {
        Context context = BaseApplication.Companion.getAppContext();
        String[] conditions = {"bluetooth", "wifi", "arrive_home", "leave_home", "arrive_company",
                "leave_company"};
        for (String condition : conditions) {
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(DatabaseProvider.TIME_SCENE_URI,
                        new String[]{"_id"}, "condition = ? AND ring_status = 0",
                        new String[]{condition}, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "registerEmptyCountChecks", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            try {
                ActionFlags.saveSettingsCondition(condition, count > 0 ? 1 : 0);
            } catch (Exception e) {
                LogUtils.e(TAG, "registerEmptyCountChecks " + condition, e);
            }
        }
    }
}
