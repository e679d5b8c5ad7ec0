package com.vivo.agent.util;

import android.provider.Settings;

import com.vivo.agent.app.AgentApplication;

/**
 * Whether answers may be shown in the background-message window (float view type 7) instead of
 * the mini window: a system setting, off unless set to 1.
 */
public class BackgroundMessageUtil {
    public static final String KEY_BG_MSG = "jovi_background_message_enabled";

    public static boolean isEnabled() {
        try {
            return Settings.System.getInt(AgentApplication.getAppContext().getContentResolver(), KEY_BG_MSG, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
