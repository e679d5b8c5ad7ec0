package com.vivo.agent.util;

import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.util.SpecialStateBaseUtil;

/**
 * Device state helpers for the float windows: the lock state, and closing the system dialogs
 * (notification shade, recents) before a window of ours shows.
 */
public class DeviceStateUtil {

    public static boolean isScreenLocked(Context context) {
        return SpecialStateBaseUtil.isScreenLocked(context);
    }

    public static void closeSystemDialogs(Context context) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
