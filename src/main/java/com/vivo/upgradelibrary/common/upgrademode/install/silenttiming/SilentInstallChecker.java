/*
 * Holds one AppUpdateInfo and runs the checks that gate a silent install of the downloaded apk.
 * They compare the stored hash with the file, apply the battery rule, allow a 36-hour window since
 * the download time, and run a fresh server query to see whether the info changed.
 * SilentTimingManager calls them in that order and then startSilentInstall, so the network query
 * runs only after the cheaper checks pass. Two checks also report through DeviceUtils2 when they
 * fail.
 */
package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.upgrademode.install.SilentInstaller;
import com.vivo.upgradelibrary.common.utils.BuildUtils;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * @Description : 静默安装检查器
 */
public final class SilentInstallChecker {

    /**
     * May be null: the hash check then fails and the timeout check counts it as timed out. The
     * power check still applies the device battery checks, and startSilentInstall does nothing.
     */
    private AppUpdateInfo updateInfo;

    public static int sRetryCount = 0;
    /**
     * 36 hours: 1000 * 60 * 60 = 3,600,000 ms as an int, times 36L gives 129,600,000 ms as a long.
     */
    public final static Long SILENT_TIMEOUT_MILLIS = 1000 * 60 * 60 * 36L;

    public SilentInstallChecker(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * 检查 版本信息 sha256 是否对的上
     */
    final boolean isSha256Valid() {

        if (this.updateInfo == null) {
            return false;
        }

        // 检查 版本信息 sha256 是否对的上

        String fileSha256 = this.updateInfo.getSha256();
        if (TextUtils.isEmpty(fileSha256)) {
            // 文件 sha256 为空
            UpgradeLogger.debug("InnerInstallUtils", " no file sha256");
            return false;
        }

        // Hashes the apk at the path FileBridge gives for the app context; the comparison below is
        // case-sensitive, unlike compareFileMd5 in Sha256Task.
        String app256 = ModuleManager.getInstance().getHashHelper()
                .getFileSha256(FileBridge.getInstance().getApkPath(AppContextProvider.getInstance().getContext()));

        if (!fileSha256.equals(app256)) {
            // 版本信息里的sha256与当前文件的 sha256 不一致 , 不满足静默安装条件
            UpgradeLogger.debug("InnerInstallUtils", " sha256 diff fileSha256 is " + fileSha256
                    + ", currentFile256 is " + app256);
            return false;
        }

        return true;
    }

    /**
     * 电量是否达到安装条件
     */
    final boolean isPowerConditionMet(Context context) {
        // With no sic settings the battery rule is enforced; sic.condition false skips both device
        // checks and returns true.
        boolean conditionMet = true;

        if (updateInfo != null && updateInfo.sic != null) {
            conditionMet = updateInfo.sic.condition;
        }

        // 需要检查电量条件时，电量条件不满足则不执行静默安装
        if (conditionMet && (!DeviceUtils2.isPowerEnough(context) || BuildUtils.isPowerLimited(context))) {
            UpgradeLogger.debug("InnerInstallUtils", "power condition fail");
            return false;
        }

        return true;
    }

    /**
     * 超过静默安装时间
     */
    final boolean checkNotTimedOut() {
        if (isSilentTimedOut(updateInfo)) {

            if (updateInfo != null) {
                UpgradeLogger.debug("InnerInstallUtils", "over time");
                // State 4 is reported only when the info exists; a null info still returns false.
                DeviceUtils2.reportSilentState(updateInfo, 4);
            }
            return false;
        }
        return true;
    }

    /**
     * 检查 updatInfo 是否没有修改过
     */
    final boolean isUpdateInfoUnchanged(Context context) {

        String md5AndTimeMillis = DeviceUtils2.getInfoKey(updateInfo, context);
        // No key from the stored info means there is nothing to compare, so the install is
        // refused.
        if (TextUtils.isEmpty(md5AndTimeMillis)) {
            return false;
        }

        // 检查 updatInfo 是否没有修改过

        BaseRequest<AppUpdateInfo> updateInfoRequest = ModuleManager.getInstance().getUpdateInfoRequest();

        // When there is no request to run, or when the request below returns null, the info counts
        // as unchanged and the install can go ahead.
        if (updateInfoRequest == null) {
            return true;
        }

        // Runs the request on the calling thread, and the local variable shadows the field; the
        // report below uses the field, that is, the stored info.
        AppUpdateInfo updateInfo = updateInfoRequest.execute(ModuleManager.getInstance()
                .getRequestParams());


        if (updateInfo == null) {
            UpgradeLogger.debug("InnerInstallUtils", "check request info : RESUME . check request fail");
            return true;
        }

        String check = DeviceUtils2.getInfoKey(updateInfo, context);

        // Both keys come from DeviceUtils2.getInfoKey, one for the stored info and one for the
        // fetched info; any difference refuses the install.
        if (!md5AndTimeMillis.equals(check)) {
            // 检查 updatInfo 修改过了 , 不执行静默安装
            UpgradeLogger.debug("InnerInstallUtils", "checkUpdateInfo , has new info");

            AppContextProvider.getInstance().getContext();

            DeviceUtils2.reportInfoChanged(this.updateInfo, 2);

            return false;
        }

        return true;
    }


    /**
     * 开启静默安装
     */
    final void startSilentInstall(Context context, int installType) {

        if (updateInfo == null) {
            return;
        }

        new SilentInstaller(context, updateInfo)
                .install(FileBridge.getInstance()
                                .getApkPath(AppContextProvider
                                        .getInstance()
                                        .getContext()),
                        installType);
    }


    /**
     * 是否超过静默安装时间
     */
    public static boolean isSilentTimedOut(AppUpdateInfo updateInfo) {
        if (updateInfo == null) {
            return true;
        }

        long leastTime = updateInfo.silentDownloadTime;

        // A zero download time becomes now, so the difference is about 0 and the info never counts
        // as timed out.
        if (leastTime == 0) {
            leastTime = System.currentTimeMillis();
        }

        UpgradeLogger.debug("InnerInstallUtils", "leastTime time is " + leastTime
                + " , now is " + System.currentTimeMillis());

        // Example: a download 40 hours ago gives 144,000,000 ms, above 129,600,000, so it is timed
        // out; a time in the future gives a negative difference and is not timed out.
        return leastTime != 0 && System.currentTimeMillis() - leastTime > SILENT_TIMEOUT_MILLIS;
    }
}
