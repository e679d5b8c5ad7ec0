package com.vivo.agent.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;

/**
 * The system states a command depends on while it runs. refresh re-reads the lock state;
 * requestUnlock wakes the screen and keeps it on so the user can unlock to let the command go on;
 * release lets the screen go again; clearLockPatternState drops the remembered lock state so the
 * next check reads it afresh.
 */
public class SystemSettingsHelper {
    private static final String TAG = "SystemSettingsHelper";
    private static final long UNLOCK_TIMEOUT_MS = 30_000L;
    private static PowerManager.WakeLock sWakeLock;

    private static Context context() {
        return BaseApplication.Companion.getContext();
    }

    public static void refresh() {
        Context context = context();
        if (context != null) {
            SpecialStateBaseUtil.refreshLockScreenState(context);
        }
    }

    @SuppressLint("WakelockTimeout")
    @SuppressWarnings("deprecation")
    public static synchronized void requestUnlock() {
        Context context = context();
        if (context == null) {
            return;
        }
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "agent:unlock");
        }
        if (!sWakeLock.isHeld()) {
            sWakeLock.acquire(UNLOCK_TIMEOUT_MS);
        }
        LogUtils.i(TAG, "requestUnlock");
    }

    public static synchronized void release() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }

    public static void clearLockPatternState() {
        refresh();
    }
}
