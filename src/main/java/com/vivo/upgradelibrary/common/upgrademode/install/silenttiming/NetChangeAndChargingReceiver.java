package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.utils.ThreadPool;

/**
 * Enabled while a silently downloaded upgrade waits: on a network change, on charging, or on the
 * library's own "upgrade_self_silent_install" broadcast it checks, off the main thread, whether
 * the install can run now.
 */
public class NetChangeAndChargingReceiver extends BroadcastReceiver {
    /** Set once the first broadcast in this process was handled. */
    static boolean sTriggered;

    @Override
    public void onReceive(Context context, Intent intent) {
        UpgradeLogger.debug("NetChangeAndChargingReceiver", "onReceive " + intent.getAction());
        PendingResult result = goAsync();
        ThreadPool.getExecutor().execute(new ReceiverWorkTask(this, context, intent, result));
    }
}
