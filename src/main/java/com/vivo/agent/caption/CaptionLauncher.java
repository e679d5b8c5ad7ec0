package com.vivo.agent.caption;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.util.LogUtils2;

/**
 * Starts and stops the AI live captions: the caption switch and language are the system settings
 * vivo_ai_caption_enable and vivo_ai_caption_language; the caption settings may be shown by the
 * system's screen agent app (action vivo.intent.action.AI_CAPTION_SETTING) when it is installed.
 * Switching the captions on starts CaptionVoiceService, which shows them; closing them stops it.
 */
public class CaptionLauncher {

    private static final String TAG = "CaptionLauncher";
    public static final String ACTION_CAPTION_SETTING = "vivo.intent.action.AI_CAPTION_SETTING";
    public static final String KEY_CAPTION_LANGUAGE = "vivo_ai_caption_language";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MENU_VISIBLE = "menu_visible";

    private static Intent settingIntent(Context context) {
        return new Intent(ACTION_CAPTION_SETTING);
    }

    /** Whether an app outside this one offers the caption settings. */
    public static boolean isScreenAgentInstalled(Context context) {
        if (context == null) {
            return false;
        }
        return settingIntent(context).resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the screen agent's caption settings; false when it can't be started. */
    public static boolean openCaptionSetting(Activity activity, String from, boolean menuVisible) {
        Intent intent = settingIntent(activity);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_MENU_VISIBLE, menuVisible);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils2.w(TAG, "open caption setting failed " + e);
            return false;
        }
    }

    /**
     * Stores the caption language (see CaptionColorStyle for the codes) and switches the captions
     * on: the switch is set and CaptionVoiceService started, which shows them once it records.
     * isShow (the caption switch passes false) does not turn them off; closeCaption does.
     */
    public static void setCaptionState(Context context, int lang, boolean isShow) {
        if (context == null) {
            return;
        }
        Settings.System.putInt(context.getContentResolver(), KEY_CAPTION_LANGUAGE, lang);
        CaptionStateSettingHelper.enableCaption(context);
        ActivityLauncher.startServiceSafely(context, new Intent(context, CaptionVoiceService.class));
    }

    public static void closeCaption(Context context) {
        if (context != null) {
            CaptionStateSettingHelper.turnOffCaption(context);
            ActivityLauncher.stopServiceSafely(context, new Intent(context, CaptionVoiceService.class));
        }
    }
}
