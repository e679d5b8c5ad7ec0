/*
 * Rejects a new query while the upgrade notification is showing in the DOWNLOADING, CHECKING or
 * INSTALL state, marking the info with stat 400 and delivering it through notifyFailure.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 升级通知栏状态检测器
public final class NotificationCheckChain implements UpgradeChain<AppUpdateInfo> {

    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        INotification iNotification = BridgeRegistry.getInstance().getNotification();
        // With no notification bridge registered the check passes.
        if (iNotification != null) {
            INotification.NOTIFICATIONSTATE notificationstate = iNotification.getState();
            // Both parts are needed: a hidden notification in DOWNLOADING, or a visible one in any
            // other state, lets the query through.
            if (iNotification.isShowing() && (notificationstate == INotification.NOTIFICATIONSTATE.DOWNLOADING || notificationstate == INotification.NOTIFICATIONSTATE.CHECKING || notificationstate == INotification.NOTIFICATIONSTATE.INSTALL)) {
                UpgradeLogger.info("CheckNotificationChain", "has notification download now , abort request");
                appUpdateInfo2.stat = 400;
                // Delivery happens here, so false only tells the chain to stop.
                task.notifyFailure(appUpdateInfo2);
                return false;
            }
        }
        return true;
    }
}
