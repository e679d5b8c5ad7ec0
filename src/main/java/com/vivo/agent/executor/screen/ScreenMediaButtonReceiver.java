package com.vivo.agent.executor.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The media-button component named by the screen-reading media session. The session's callback
 * (ScreenManager) handles the keys; a key that arrives here with no session is dropped.
 */
public class ScreenMediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
