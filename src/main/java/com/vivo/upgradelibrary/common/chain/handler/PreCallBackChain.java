/*
 * Sets needUpdate and willShowDialog on the AppUpdateInfo from its stat and level, then hands it
 * to task.notifyFailure and always returns true. A null info skips all adjustment but is still
 * passed on. Stat 200 also sets silent mode from FLAG_USER and unregisters silent timings before
 * falling into the default case.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 回调前根据查询结果设置是否需要升级及是否弹窗
public final class PreCallBackChain implements UpgradeChain<AppUpdateInfo> {



    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        UpgradeLogger.debug("PreCallBackChain", "PreCallBackChain work");
        UpgradeLogger.debug("PreCallBackChain", "doBeforeUpdate");
        if (appUpdateInfo2 != null) {
            // Stats 300 and 303 leave needUpdate and willShowDialog untouched, and only send
            // notification 34 under FLAG_USER.
            if (appUpdateInfo2.stat == 300 || appUpdateInfo2.stat == 303) {
                if (UpgradeFlags.hasFlag(BaseRequest.flags.get(), Integer.valueOf(UpgradeFlags.FLAG_USER))) {
                    ModuleManager.getInstance().getNotifier().notify(ModuleManager.getInstance().getContext(), 34);
                }
            } else {
                if (appUpdateInfo2.stat == 200) {
                    // A user request with stat 200 passes true here, a background one passes
                    // false.
                    FormatUtils.setSilentEnabled(UpgradeFlags.hasFlag(BaseRequest.flags.get(), Integer.valueOf(UpgradeFlags.FLAG_USER)));
                    FormatUtils.unregisterAllSilentTiming();
                    UpgradeLogger.debug("PreCallBackChain", "now LATEAST_VERSION , unRegisterAllSilentTiming ");
                }
                // Stat 200 reaches default after its extra step, so every stat but 210 ends with
                // needUpdate and willShowDialog false.
                switch (appUpdateInfo2.stat) {
                    case 210:
                        appUpdateInfo2.needUpdate = true;
                        // For levels 2, 7, 8 and 9 the dialog shows only if the package is already
                        // in the download directory; any other level with stat 210 always shows
                        // it.
                        if (appUpdateInfo2.level == 2 || appUpdateInfo2.level == 7 || appUpdateInfo2.level == 8 || appUpdateInfo2.level == 9) {
                            boolean z;
                            // Example: filename app_5 is looked up as app_5.apk and, failing that,
                            // app_5.patch in the download directory; either file existing sets
                            // willShowDialog true.
                            String apkPath = FileBridge.getInstance().getDownloadDir() + appUpdateInfo2.filename + ".apk";
                            if (FileBridge.getInstance().isFileExists(apkPath) || FileBridge.getInstance().isFileExists(apkPath.replace(".apk", ".patch"))) {
                                z = true;
                            } else {
                                z = false;
                            }
                            appUpdateInfo2.willShowDialog = z;
                            UpgradeLogger.debug("PreCallBackChain", "doBeforeUpdate appinfo.needUpdate: " + appUpdateInfo2.needUpdate + " appinfo.willShowDialog " + appUpdateInfo2.willShowDialog);
                        } else {
                            appUpdateInfo2.willShowDialog = true;
                            UpgradeLogger.debug("PreCallBackChain", "doBeforeUpdate appinfo.needUpdate: " + appUpdateInfo2.needUpdate + " appinfo.willShowDialog " + appUpdateInfo2.willShowDialog);
                        }
                        break;
                    default:
                        appUpdateInfo2.needUpdate = false;
                        appUpdateInfo2.willShowDialog = false;
                        UpgradeLogger.debug("PreCallBackChain", "doBeforeUpdate appinfo.needUpdate: " + appUpdateInfo2.needUpdate + " appinfo.willShowDialog " + appUpdateInfo2.willShowDialog);
                        break;
                }
            }
        }
        // Delivery happens for every case, including null info and stats 300 and 303.
        task.notifyFailure(appUpdateInfo2);
        return true;
    }
}
