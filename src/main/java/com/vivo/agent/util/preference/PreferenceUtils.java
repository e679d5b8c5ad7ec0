package com.vivo.agent.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.base.prefs.AgentPreferences;

/**
 * String values kept in the app's default preferences file, read and written through a context
 * (for processes and services that hold their own).
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AgentPreferences.DEFAULT_PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putString(key, value).apply();
    }
}
