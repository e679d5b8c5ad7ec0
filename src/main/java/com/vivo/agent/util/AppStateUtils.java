/*
 * Reports on running apps through ActivityManager: whether a package's process is alive and in
 * front, which component tops the current task, whether recent tasks hold another app, and whether
 * a named process runs. Every method is static and reads fresh system state on each call, with no
 * shared fields. hasOtherRecentTask builds on getRecentTasks2, getTopPackageName builds on
 * getTopComponent, and forceStopPackage hands off to ActivityManagerUtils. Empty names and null
 * system lists end in the "not found" answer (0, null or false).
 */
package com.vivo.agent.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManagerNative;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.agent.base.util.ActivityManagerUtils;
import com.vivo.agent.base.util.WindowModeUtils;
import com.vivo.agent.event.EventDispatcher;

import java.util.List;

public class AppStateUtils {
    /**
     * 获取进程存活状态
     */
    public static int getProcessAliveState(Context context, String packageName) {
        // Result codes: 0 means not running, 1 means running but not in front, 2 means running in
        // front. An empty name gives 0 at once.
        if (TextUtils.isEmpty(packageName)) {
            AgentLog.i("ProcessUtil", "PROCESS_NO_ALIVE");
            return 0;
        }
        boolean isMultiWindowMode = WindowModeUtils.isMultiWindowMode();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList == null) {
            AgentLog.i("ProcessUtil", "PROCESS_NO_ALIVE");
            return 0;
        }
        // Matches the exact process name, so only a process named after the package counts, and a
        // process such as "pkg:remote" does not. The front result (2) also needs EventDispatcher's
        // current app to be this package and the screen to be out of multi-window mode, so a
        // visible app in split screen reports 1.
        for (int i = 0, size = appList.size(); i < size; i++) {
            if (packageName.equals(appList.get(i).processName)) {
                if (packageName.equals(EventDispatcher.getInstance().getCurrentApp())
                        && !isMultiWindowMode) {
                    AgentLog.i("ProcessUtil", "PROCESS_ALIVE_FRONT");
                    return 2;
                }
                AgentLog.i("ProcessUtil", "PROCESS_ALIVE_BACK");
                return 1;
            }
        }
        AgentLog.i("ProcessUtil", "PROCESS_NO_ALIVE");
        return 0;
    }

    /**
     * Returns the package of getTopComponent's result, or null when the context or the top
     * component is missing.
     */
    public static String getTopPackageName(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = null;
        ComponentName cn = getTopComponent(context);
        if (cn != null) {
            packageName = cn.getPackageName();
        }
        return packageName;
    }

    public static ComponentName getTopComponent(Context context) {
        if (context == null) {
            return null;
        }
        ComponentName topActivity = null;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns the most recent one, whose topActivity is the foreground
        // component. A null or empty list yields null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
            return topActivity;
        }
        try {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            if (runningTaskInfo != null) {
                topActivity = runningTaskInfo.topActivity;
            }
        } catch (Exception e) {
            AgentLog.e("ProcessUtil", e.getMessage());
        }
        return topActivity;
    }

    /**
     * 是否存在其他应用的最近任务（排除不在最近任务中显示的任务和本应用的任务）
     */
    public static boolean hasOtherRecentTask(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Reads at most 20 recent tasks, and passes the current user id through getRecentTasks2.
        List<RecentTaskInfo> recentTasks = getRecentTasks2(
                20,
                ActivityManagerUtils.getCurrentUserId());
        if (null != recentTasks && recentTasks.size() > 0) {
            // Returns true at the first task that neither carries
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS nor has a base activity in this app's package. A
            // task with no base activity counts as another app's.
            for (RecentTaskInfo task : recentTasks) {
                int flag = task.baseIntent.getFlags();
                if ((flag & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) == Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) {
                    continue;
                }
                if (null != task.baseActivity) {
                    String pkgeName = context.getPackageName();
                    if (pkgeName.equals(task.baseActivity.getPackageName())) {
                        continue;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With a null context nothing happens. Otherwise the stop is delegated to ActivityManagerUtils
     * together with the service instance.
     */
    public static void forceStopPackage(Context context, String packageName) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManagerUtils.forceStopPackage(am, packageName);
        }
    }

    /**
     * Calls the activity manager binder directly with RECENT_IGNORE_UNAVAILABLE and forwards flags
     * as the last argument. A failed remote call returns null, so callers must null-check.
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks2(int maxNum, int flags) {
        List<RecentTaskInfo> tasks = null;
        try {
            tasks = ActivityManagerNative.getDefault()
                    .getRecentTasks(maxNum, ActivityManager.RECENT_IGNORE_UNAVAILABLE, flags)
                    .getList();
        } catch (RemoteException e) {
            AgentLog.e("ProcessUtil", "", e);
        }
        return tasks;
    }

    /**
     * Unlike getProcessAliveState, this also guards against a null ActivityManager and reports
     * only presence, by exact process-name match.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return false;
        }
        List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null) {
            return false;
        }
        for (RunningAppProcessInfo processInfo : processInfoList) {
            if (processName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }
}
