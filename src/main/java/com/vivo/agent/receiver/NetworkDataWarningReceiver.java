package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.util.LogUtils2;

/**
 * The data plan's usage went over its limit: the warning is kept in the default preferences
 * ("network_data_warning") with the time it came.
 */
public class NetworkDataWarningReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils2.w("NetworkDataWarningReceiver", "data usage excess");
        AgentPreferences.putDefaultValue("network_data_warning", (Object) System.currentTimeMillis());
    }
}
