/*
 * Keeps two flags in static fields. One records whether the red dot has been shown, stored in a
 * private preferences file. The other records whether a system setting switch is on. Each reader
 * goes to storage only while its cached value is false and its reload flag is set, then clears
 * that flag. Callers set loadPending or switchChanged to force another read.
 */
package com.vivo.agent.business.reddotshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.BaseLogUtils;
import com.vivo.agent.util.LogUtils2;

public class RedDotShowSpUtil {

    /**
     * Both reload flags start true, so the first call of each reader goes to storage.
     */
    private static boolean switchOpen;
    private static boolean switchChanged = true;
    private static boolean loadPending = true;

    private static boolean hasShown;

    /**
     * Writes asynchronously through apply and leaves the cached hasShown untouched. readHasShown
     * sees the new value only after loadPending is set true again while the cache is false.
     */
    public static void putShown(String key,  boolean hasShow) {
        SharedPreferences sharedPreferences = AgentApplication.getContext().getSharedPreferences("red_dot_show_logic", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, hasShow);
        editor.apply();
    }

    /**
     * One cached value serves every key. Once it is loaded or true, the key is ignored. For
     * example, after key A reads false, a call with key B returns that false without reading B,
     * unless setLoadPending(true) comes first.
     */
    public static boolean readHasShown(String key) {
        if (!hasShown && loadPending) {
            SharedPreferences sharedPreferences = AgentApplication.getContext().getSharedPreferences("red_dot_show_logic", Context.MODE_PRIVATE);
            hasShown = sharedPreferences.getBoolean(key, false);
            loadPending = false;
        }
        LogUtils2.debug("RedDotShowSPUtil", "red dot has Shown ? "+ hasShown);
        return hasShown;
    }

    public static boolean isSwitchOpen(){
        LogUtils2.debug("RedDotShowSPUtil", " switch open = "+switchOpen +" ,switchStatue Changed = "+ switchChanged);
        // Nothing resets switchOpen to false, so once it reads true it is returned from then on
        // without another read.
        if (!switchOpen && switchChanged){
            int switchOpenStatus = 0;
            try {
                // A missing setting defaults to 0, and a thrown exception also leaves 0. Only the
                // value 1 counts as open.
                switchOpenStatus = Settings.System.getInt(AgentApplication.getContext().getContentResolver(), "vivo_jovi_power_wakeup_switch", 0);
            } catch (Exception e) {
                BaseLogUtils.debug("RedDotShowSPUtil", e.getMessage());
            }
            switchOpen = switchOpenStatus == 1;
            switchChanged = false;
        }
        return switchOpen;
    }

    public static void setLoadPending(boolean loadPending) {
        RedDotShowSpUtil.loadPending = loadPending;
    }

    public static void setHasShown(boolean hasShown) {
        RedDotShowSpUtil.hasShown = hasShown;
    }

    public static void setSwitchChanged(boolean switchChanged) {
        RedDotShowSpUtil.switchChanged = switchChanged;
    }
}
