/*
 * Manual-mode step that stops a silent download in progress before a user query goes on. It asks a
 * SilentLevelCheckChain whether to continue, stops the current UpgradeInfo when that check fails
 * or when a level 9 upgrade's package is in state 50, then unregisters all silent timings. It
 * always returns true.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.upgrademode.DownloadStarter;
import com.vivo.upgradelibrary.common.upgrademode.UpgradeInfo;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 手动模式下停止正在进行的静默下载
public final class ManualDownloadChain implements UpgradeChain<AppUpdateInfo> {

    
    private UpgradeChain<AppUpdateInfo> nextChain;

    public ManualDownloadChain() {
        // The silent-download state is read once here, so the inner check sees the state at
        // construction, not at check time.
        nextChain = new SilentLevelCheckChain(DownloadStarter.getInstance().isSilentDownloading());
    }

    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        // The inner check may post result 6 itself for package state 50; its false return here
        // means stop the silent download, not abort the chain.
        boolean check = this.nextChain.check(appUpdateInfo2, task);
        UpgradeInfo upgradeInfo = ModuleManager.getInstance().getUpgradeInfo();
        if (upgradeInfo != null) {
            if (!check) {
                UpgradeLogger.debug("CheckDownloadChainManual", "silent downloading , this is user mode , stop silent downloading " + task.getThreadId());
                upgradeInfo.stopUpgrade();
            } else if (upgradeInfo.getUpgradeLevel() == 9) {
                if (UpgradeInitState.getInstance().getPackageState(appUpdateInfo2.getPkgName()) == 50) {
                    UpgradeLogger.debug("CheckDownloadChainManual", "silent 9 downloading , stop " + task.getThreadId());
                    upgradeInfo.stopUpgrade();
                }
            }
        }
        // Runs even when no UpgradeInfo exists, so silent timings are cleared on every manual
        // query.
        FormatUtils.unregisterAllSilentTiming();
        UpgradeLogger.info("CheckDownloadChainManual", "manual mode , unRegisterAllSilentTiming");
        return true;
    }
}
