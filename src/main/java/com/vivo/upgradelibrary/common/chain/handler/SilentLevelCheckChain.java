/*
 * When the package is in state 50 from UpgradeInitState, posts result 6 with argument 4 and stops
 * the chain only if built with silentDownloading true; any other state, or state 50 without a
 * silent download, passes.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 升级级别检测器
public final class SilentLevelCheckChain implements UpgradeChain<AppUpdateInfo> {
    private boolean silentDownloading;

    public SilentLevelCheckChain(boolean silentDownloading) {
        this.silentDownloading = silentDownloading;
    }

    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        if (UpgradeInitState.getInstance().getPackageState(appUpdateInfo2.getPkgName()) == 50) {
            // Result 6 is posted even when the chain goes on, so the task can receive further
            // results after it.
            task.postResult(6, appUpdateInfo2, 4);
            if (this.silentDownloading) {
                return false;
            }
        }
        return true;
    }
}
