package com.vivo.agent.content.text;

import android.content.Context;
import android.database.Cursor;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.LogUtils2;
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
            LogUtils2.e(TAG, "calculateNextRemindTime", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils2.d(TAG, "next remind time " + next);
        if (next > 0) {
            ActionFlags.setAlarm(next);
        }
    }
}
