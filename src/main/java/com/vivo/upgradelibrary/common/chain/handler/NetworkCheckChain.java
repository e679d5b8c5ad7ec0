/*
 * Stops the chain when there is no usable network; a null context from ModuleManager counts as no
 * network. On failure it marks the info with stat 302, shows notification 63 for user requests,
 * and posts result 3 with argument 6 before returning false.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import android.content.Context;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 网络检测器
public final class NetworkCheckChain implements UpgradeChain<AppUpdateInfo> {
    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        Context context = ModuleManager.getInstance().getContext();
        boolean isNetworkAvailable;
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            UpgradeLogger.info("NetWorkHelperUtils", "Network true");
            isNetworkAvailable = true;
        } else {
            UpgradeLogger.info("NetWorkHelperUtils", "Network false");
            isNetworkAvailable = false;
        }
        if (!isNetworkAvailable) {
            UpgradeLogger.info("CheckNetWorkChain", "net work error , abort request");
            // Notification 63 is sent only when FLAG_USER is set in the request flags.
            if (UpgradeFlags.hasFlag(BaseRequest.flags.get(), Integer.valueOf(UpgradeFlags.FLAG_USER))) {
                ModuleManager.getInstance().getNotifier().notify(ModuleManager.getInstance().getContext(), 63);
            }
            // The stat is written into the passed AppUpdateInfo, so it must be non-null when the
            // network is down.
            appUpdateInfo2.stat = 302;
            task.postResult(3, appUpdateInfo2, 6);
        }
        return isNetworkAvailable;
    }
}
