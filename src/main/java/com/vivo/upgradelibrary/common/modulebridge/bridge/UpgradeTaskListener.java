package com.vivo.upgradelibrary.common.modulebridge.bridge;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

/**
 * Told when an upgrade's download starts and how it ends.
 */
public interface UpgradeTaskListener {
    void onDownloadStart(AppUpdateInfo info);

    void onDownloadEnd(AppUpdateInfo info, boolean success, String path);
}
