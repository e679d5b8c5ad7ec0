package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.util.LogUtils2;
import com.vivo.agent.base.util.ReflectionUnit;

/**
 * The system log switch changed: debug logging follows the log control property again.
 */
public class BbklogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean debug = "yes".equals(ReflectionUnit.getSystemProperty(LogUtils2.KEY_VIVO_LOG_CTRL, "no"));
        LogUtils2.setDebug(debug);
        LogUtils2.i("BbklogReceiver", "debug log " + debug);
    }
}
