package com.vivo.agent.incallvoicectl;

import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;

/**
 * The system's in-call voice control (smart answer by voice): whether the phone has its settings
 * page, and opening it.
 */
public class VoiceControlUtils {
    static final String ACTION_VOICE_CONTROL_SETTINGS = "vivo.intent.action.INCALL_VOICE_CONTROL_SETTINGS";

    private static Intent settingsIntent() {
        Intent intent = new Intent(ACTION_VOICE_CONTROL_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The in-call voice control settings exist on this phone. */
    public static boolean isAnswerExist() {
        Context context = BaseApplication.Companion.getAppContext();
        return context != null && !context.getPackageManager().queryIntentActivities(settingsIntent(), 0).isEmpty();
    }

    public static void openVoiceControlSettings(Context context) {
        ActivityLauncher.startActivitySafely(context, settingsIntent());
    }
}
