/*
 * Checks whether user storage is unlocked by trying to load the default preferences. It also exits
 * the process once the user unlocks, and throttles settings refreshes to one per 500 ms. The
 * singleton is created eagerly, and its receiver field keeps the unlock receiver from being
 * registered twice.
 */
package com.vivo.agent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.prefs.AgentPreferences;

public class FbeAdaptManager {
    public static boolean isUserUnlocked() {
        try {
            // Any Throwable from the preference warm-up is reported as still locked.
            AgentPreferences.warmUpDefaultPrefs();
        } catch (Throwable e) {
            LogUtils2.e("FbeAdaptManager", "user has not unlocked!", e);
            return false;
        }
        return true;
    }

    private long lastCheckTime;
    private BroadcastReceiver userUnlockReceiver;
    private volatile static FbeAdaptManager instance = new FbeAdaptManager();

    public static FbeAdaptManager getInstance() {
        return instance;
    }

    public void registerUnlockReceiver(Context context) {
        if (userUnlockReceiver == null) {
            userUnlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver unregisters itself and clears its field before System.exit(0)
                    // ends the process.
                    ActivityLauncher.unregisterReceiverSafely(context,userUnlockReceiver);
                    userUnlockReceiver = null;
                    LogUtils2.d("FbeAdaptManager", "user unlocked exit");
                    System.exit(0);
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
            ActivityLauncher.registerReceiverWithFlags(context, userUnlockReceiver, filter,
                    2);
        }
    }

    /**
     * 500毫秒内只刷新一次
     */
    public void throttledRefresh() {
        // lastCheckTime starts at 0, so the first call refreshes. After a refresh at 1000 ms, a
        // call at 1400 is skipped (400 is not above 500), and a call at 1501 refreshes.
        if (System.currentTimeMillis() - lastCheckTime > 500) {
            SystemSettingsHelper.refresh();
            lastCheckTime = System.currentTimeMillis();
        }
    }
}
