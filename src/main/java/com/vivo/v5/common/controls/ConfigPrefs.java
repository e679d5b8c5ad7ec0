/*
 * Wraps the private SharedPreferences file v5_config, which the other controls classes read and
 * write directly through the prefs field.
 */
package com.vivo.v5.common.controls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的配置数据操作。
 */
final class ConfigPrefs {

    SharedPreferences prefs;

    protected ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("v5_config", Context.MODE_PRIVATE);
    }

    /**
     * 获取标志位。
     *
     * @param feature feature name。
     * @return 是否开启。
     */
    public final boolean getFlag(String feature) {
        boolean flag = false;
        ConfigPrefs p = this;
        if (p.prefs != null) {
            // When prefs is null, or the key was never written, the flag reads as false, so an
            // unfetched switch counts as off.
            flag = p.prefs.getBoolean(feature, false);
        }
        return flag;
    }

    /**
     * 设置持久化Int值。
     *
     * @param key key
     * @param value value
     */
    public final void putInt2(String key, int value) {
        ConfigPrefs p = this;
        if (p.prefs != null) {
            // apply() queues the write and returns at once, so the new value is visible in memory
            // before it reaches disk.
            p.prefs.edit().putInt(key, value).apply();
        }
    }
}
