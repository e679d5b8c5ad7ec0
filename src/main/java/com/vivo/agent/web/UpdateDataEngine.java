package com.vivo.agent.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;

/**
 * Refreshes the app's online data (skills, commands, tts files): each data key keeps the time of
 * its last update in preferences.
 */
public class UpdateDataEngine {
    private static final String SP_NAME = "online_data_update_time";
    private static final String KEY_ALL = "all";

    private static volatile UpdateDataEngine sInstance;

    public static UpdateDataEngine getInstance() {
        if (sInstance == null) {
            synchronized (UpdateDataEngine.class) {
                if (sInstance == null) {
                    sInstance = new UpdateDataEngine();
                }
            }
        }
        return sInstance;
    }

    public void asyncUpdateOnlineData() {
        asyncUpdateOnlineData(true);
    }

    public void asyncUpdateOnlineData(boolean force) {
        TaskExecutor.getInstance().postNormal(() -> updateOnlineData(force, KEY_ALL, true));
    }

    public void updateOnlineData() {
        updateOnlineData(true, KEY_ALL, true);
    }

    /**
     * @param force  update even if the key was updated before
     * @param key    the data to update, or "all"
     * @param notify stamp the all-data time as well
     */
    public void updateOnlineData(boolean force, String key, boolean notify) {
        SharedPreferences sp = prefs();
        if (sp == null || key == null) {
            return;
        }
        if (!force && sp.contains(key)) {
            return;
        }
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit().putLong(key, now);
        if (notify) {
            editor.putLong(KEY_ALL, now);
        }
        editor.apply();
    }

    private static SharedPreferences prefs() {
        Context context = BaseApplication.Companion.getAppContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
