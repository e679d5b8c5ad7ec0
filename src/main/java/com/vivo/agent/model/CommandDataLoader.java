package com.vivo.agent.model;

import android.content.Context;

import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.web.UpdateDataEngine;

/**
 * Loads the local command data once the float window starts: off the caller's thread, and only
 * the first time (a later load finds the data key already stamped).
 */
public class CommandDataLoader {
    public static final String KEY_LOCAL_COMMAND = "local_command";

    public void load(Context context) {
        if (context == null) {
            return;
        }
        TaskExecutor.getInstance().postNormal(() ->
                UpdateDataEngine.getInstance().updateOnlineData(false, KEY_LOCAL_COMMAND, false));
    }
}
