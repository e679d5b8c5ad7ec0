package com.vivo.agent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.util.ReflectionUnit;

/**
 * The system log switch changed: debug logging follows the log control property again.
 */
public class BbklogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean debug = "yes".equals(ReflectionUnit.getSystemProperty(LogUtils.KEY_VIVO_LOG_CTRL, "no"));
        LogUtils.setDebug(debug);
        LogUtils.i("BbklogReceiver", "debug log " + debug);
    }
}
