package com.vivo.agent.business.reddotshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vivo.agent.app.AgentApplication;

/**
 * Uncached reads and writes of the red-dot flags, in the same store as RedDotShowSpUtil. The power
 * switch counts as on once it has been seen on, even if it is off now.
 */
public class RedDotShowHelper {
    private static final String PREFS_NAME = "red_dot_show_logic";
    private static final String KEY_POWER_SWITCH_STATUS = "power_switch_status";

    private static SharedPreferences prefs() {
        return AgentApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void savePowerSwitchStatus(boolean on) {
        putBoolean(KEY_POWER_SWITCH_STATUS, on);
    }

    public static boolean getPowerSwitchStatus() {
        if (getBoolean(KEY_POWER_SWITCH_STATUS)) {
            return true;
        }
        return Settings.System.getInt(AgentApplication.getContext().getContentResolver(),
                "vivo_jovi_power_wakeup_switch", 0) == 1;
    }
}
