/*
 * Wraps NotificationCheckChain and, when it rejects the query, releases the notification
 * controller from BridgeRegistry before returning false; a passing check returns true with nothing
 * else done.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 升级通知检测器
public final class NotificationGuardChain implements UpgradeChain<AppUpdateInfo> {
    

    private UpgradeChain<AppUpdateInfo> notificationChain = new NotificationCheckChain();

    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        boolean z = true;
        if (!this.notificationChain.check(appUpdateInfo2, task)) {
            z = false;
        }
        if (!z) {
            // Runs after the inner check has already delivered the stat 400 result.
            BridgeRegistry.getInstance().getNotificationController().release();
        }
        return z;
    }
}
