/*
 * Decides per map package whether to show an update notification and remembers in
 * SharedPreferences that it was shown. prepareTips checks the feature flag, both support checks
 * and a per-package preference, then stores the text and package as pending; showTips posts the
 * notification, writes the preference to false and clears the pending flag. Each package's tip
 * thus appears at most once while the preference stays false. The pending state lives in the
 * eagerly built singleton.
 */
package com.vivo.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;

public class ExecutorStateManager {
    private final String autonaviPackage = "com.autonavi.minimap";
    private final String baiduPackage = "com.baidu.BaiduMap";

    /**
     * Set by prepareTips and cleared by showTips; a second prepareTips before showTips overwrites
     * the text and package.
     */
    private boolean tipsPending = false;
    private String tipText = "";
    private String pendingPackage = "";
    private SharedPreferences prefs;
    private static ExecutorStateManager instance = new ExecutorStateManager();

    /**
     * A missing gaode_needtips or baidu_needtips key in this file counts as true, so tips show
     * until disableTips writes false.
     */
    private final String prefsName = "app_settings_screen_unlock_info";

    public static ExecutorStateManager getInstance() {
        return instance;
    }

    /**
     * Reopens prefs on each call; packages other than the two maps leave the pending state
     * untouched.
     */
    public void prepareTips(Context context, String packageName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        switch (packageName) {
            case autonaviPackage: {
                if (ActivityFlagUtil.isEnabled() && !MusicSourceUtils.isGaodeMapInstallSupported()
                        && MusicSourceUtils.isGaodeMapSupported() &&
                        prefs.getBoolean("gaode_needtips", true)) {
                    pendingPackage = packageName;
                    tipText = context.getString(R.string.screen_map_need_update_tips,
                            context.getString(R.string.screen_map_gaode));
                    tipsPending = true;
                }
            } break;
            case baiduPackage: {
                if (ActivityFlagUtil.isEnabled() && !MusicSourceUtils.isBaiduMapInstallSupported()
                        && MusicSourceUtils.isBaiduMapSupported() &&
                        prefs.getBoolean("baidu_needtips", true)) {
                    pendingPackage = packageName;
                    tipText = context.getString(R.string.screen_map_need_update_tips,
                            context.getString(R.string.screen_map_baidu));
                    tipsPending = true;
                }
            } break;
            default:
                break;
        }
    }

    public void showTips(Context context) {
        if (tipsPending) {
            NotificationUtils.showUpdateNotification(tipText, pendingPackage);
            disableTips(context, pendingPackage);
            tipsPending = false;
        }
    }

    /**
     * Writes false for the pending package's key only; any other package writes nothing.
     */
    private void disableTips(Context context, String pendingPackage) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        switch (pendingPackage) {
            case autonaviPackage: {
                editor.putBoolean("gaode_needtips", false);
                editor.apply();
            } break;
            case baiduPackage: {
                editor.putBoolean("baidu_needtips", false);
                editor.apply();
            } break;
            default:
                break;
        }
    }

    public boolean isTipsPending() {
        return tipsPending;
    }
}
