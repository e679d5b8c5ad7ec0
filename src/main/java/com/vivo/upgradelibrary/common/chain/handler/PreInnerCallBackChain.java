/*
 * Terminal step that starts the upgrade at once rather than returning a result: it lowers level 9
 * to level 1, then calls DownloadStarter.startUpdate with the task's exit callback, a null third
 * argument and true, and always returns true.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.upgrademode.DownloadStarter;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 升级请求入口(直接调用startUpdate)
public final class PreInnerCallBackChain implements UpgradeChain<AppUpdateInfo> {


    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        UpgradeLogger.debug("PreInnerCallBackChain", "PreInnerCallBackChain work");
        OnExitApplicationCallback threadExitCallback = task.getThreadExitCallback();
        // appUpdateInfo must be non-null; the level change is made on the passed object, so later
        // readers of it see level 1.
        if (appUpdateInfo2.level == 9) {
            UpgradeLogger.debug("PreInnerCallBackChain", "PreInnerCallBackChain mode can not use level-9, downUpgrade level-1");
            appUpdateInfo2.level = 1;
        }
        DownloadStarter.getInstance().startUpdate(appUpdateInfo2, threadExitCallback, null, true);
        return true;
    }
}
