/*
 * Reads, writes and watches the system-wide caption switch, an integer in Settings.System where 1
 * means on and 0 means off. Every method goes through the context's ContentResolver. Observers
 * registered here are called back when that value changes.
 */
package com.vivo.agent.caption;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.vivo.agent.util.LogUtils2;

public class CaptionStateSettingHelper {

    /**
     * 获取字幕开关状态
     *
     * @return
     */
    public static boolean isCaptionEnabled(Context context) {
        if(context == null) {
            return false;
        }

        // A missing setting reads as 0, so captions count as off until something writes 1.
        if(1 == Settings.System.getInt(getSettingsResolver(context), "vivo_ai_caption_enable", 0)) {
            return true;
        }
        return false;
    }

    /**
     * 注册字幕开关监听
     *
     * @param context
     * @param observer
     */
    public static void registerObserver(Context context, ContentObserver observer) {
        if (observer == null) return;
        // Only the exact setting URI is watched, not its descendants; the same observer object
        // must later be passed to unregisterObserver.
        getSettingsResolver(context).registerContentObserver(
                Settings.System.getUriFor("vivo_ai_caption_enable"),
                false,
                observer);
    }

    /**
     * 取消注册字幕开关监听
     * @param context
     * @param observer
     */
    public static void unregisterObserver(Context context, ContentObserver observer){
        if(observer == null) return;
        getSettingsResolver(context).unregisterContentObserver(observer);
    }

    /**
     * 关闭字幕开关
     * @param context
     */
    public static void disableCaption(Context context){
        setCaptionValue(context, 0);
    }
    
    /**
     * 开启字幕开关
     * @param context
     */
    public static void enableCaption(Context context){
        setCaptionValue(context, 1);
    }

    /**
     * 关闭字幕功能
     * @param context
     */
    public static void turnOffCaption(Context context){
        // Writes the same value as disableCaption.
        setCaptionValue(context, 0);
    }

    /**
     * Only 0 and 1 are written; any other value is logged and dropped, and a null context does
     * nothing.
     */
    private static void setCaptionValue(Context context, int value) {
        if(context == null){
            return;
        }

        if(1==value || 0 == value) {
            Settings.System.putInt(context.getContentResolver(),
                    "vivo_ai_caption_enable", value);
        }else{
            LogUtils2.error("CaptionStateSettingHelper", "setSettingValue, value error, must be 0 , 1 ");
        }
    }

    private static ContentResolver getSettingsResolver(Context context) {
        return context.getContentResolver();
    }

}
