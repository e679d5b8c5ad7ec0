package com.vivo.upgradelibrary.common.upgrademode;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * The upgrade running now.
 */
public interface UpgradeInfo {
    int getUpgradeLevel();

    AppUpdateInfo getAppupdateInfo();

    /**
     * Stops its download and closes its dialog and notification.
     */
    void stopUpgrade();
}
