/*
 * Reacts to the two upgrade broadcast actions. When the network is connected, it clears the stored
 * retry flag and starts an automatic upgrade query. Otherwise it stores the flag so that a check
 * can run again once the network returns.
 */
package com.vivo.agent.base.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.agent.base.util.NetworkUtils;

public class AutoUpdateReceiver extends BroadcastReceiver {
    private final String TAG = "VivoAiAgent.AutoUpdateReceiver";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ((action != null) && (action.equals("com.vivo.agent.action_upgrade") || action.equals("com.vivo.agent.action_upgrade_boot"))) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    AutoUpdateUtils.getInstance().setCheckUpgradeWhenNetOk(context, false);
                    VersionUpgradeManager.getInstance().upgradeAuto(action, null);
                } else { // 网络异常
                    AutoUpdateUtils.getInstance().setCheckUpgradeWhenNetOk(context, true);
                }
            }
        } catch (Exception e) {
            // Any exception from the network check or from starting the upgrade is swallowed, so a
            // failure ends the broadcast silently.
            return;
        }
    }
}
