/*
 * Keeps a last sort value and a long time value in the private "full_screen_sp" preferences file.
 * Saves use apply(), so the disk write happens later but later reads see the new value at once;
 * both getters return 0 when nothing was saved.
 */
package com.vivo.agent.fullscreeninteraction.animation;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.app.AgentApplication;

public class LastSortPrefs {

    private static SharedPreferences getPrefs() {
        return AgentApplication.getContext().getSharedPreferences("full_screen_sp", Context.MODE_PRIVATE);
    }

    public static void saveLastSort(int sort) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("last_sort", sort);
        editor.apply();
    }

    public static int getLastSort() {
        return getPrefs().getInt("last_sort", 0);
    }

    public static void saveLastZeroSortTime(long sort) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("last_zero_sort_time", sort);
        editor.apply();
    }

    public static long getLastZeroSortTime() {
        return getPrefs().getLong("last_zero_sort_time", 0);
    }
}
