/*
 * Gives two routes into the same "all_my_data_update_time" preferences file: getPrefs through the
 * application context, getUpdateTime through the caller's context.
 */
package com.vivo.agent.base.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.base.app.BaseApplication;

public class UpdateTimePrefs {
    public static SharedPreferences getPrefs() {
        return BaseApplication.Companion.getAppContext().getSharedPreferences("all_my_data_update_time", Context.MODE_PRIVATE);
    }
    public static Long getUpdateTime(Context context,String key,Long defValue) {
        // defValue is unboxed for getLong, so a null default throws NullPointerException.
        return context.getSharedPreferences("all_my_data_update_time", Context.MODE_PRIVATE).getLong(key, defValue);
    }
}
