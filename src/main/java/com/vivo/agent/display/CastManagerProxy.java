package com.vivo.agent.display;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Tells which app is in front on a display (the phone or a cast/car screen): the top activity of
 * the first running task whose display id matches.
 */
public class CastManagerProxy {
    private static final String TAG = "CastManagerProxy";
    private static final CastManagerProxy INSTANCE = new CastManagerProxy();

    public static CastManagerProxy getInstance() {
        return INSTANCE;
    }

    public ComponentName getForegroundApp(int displayId) {
        ActivityManager am = (ActivityManager) AgentApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
            if (tasks == null) {
                return null;
            }
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (getDisplayId(task) == displayId) {
                    return task.topActivity;
                }
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "getForegroundApp error " + e);
        }
        return null;
    }

    /** TaskInfo.displayId is hidden; a task whose display can't be read counts as display 0. */
    private static int getDisplayId(ActivityManager.RunningTaskInfo task) {
        try {
            Field field = android.app.TaskInfo.class.getDeclaredField("displayId");
            field.setAccessible(true);
            return field.getInt(task);
        } catch (Exception e) {
            return 0;
        }
    }
}
