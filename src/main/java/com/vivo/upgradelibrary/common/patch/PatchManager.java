/*
 * Picks one Patcher per process on the first getPatcher call: v3 when DeviceUtils2 reports
 * support, else v2, else NoPatcher. The choice is cached, and the method is synchronized so
 * concurrent first calls create only one.
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;

public final class PatchManager {
    private static final String TAG = "PatchManager";

    /**
     * Public and checked for null first, so a patcher assigned here before the first call skips
     * detection.
     */
    public Patcher patcher;

    private PatchManager(){
    }

    private static final class InstanceHolder {
        private static PatchManager instance = new PatchManager();
    }

    public static PatchManager getInstance() {
        return InstanceHolder.instance;
    }

    public final synchronized Patcher getPatcher() {
        if (patcher != null) {
            return patcher;
        }
        patcher = new NoPatcher();
        if (DeviceUtils2.isPatchV3Supported()) {
            UpgradeLogger.debug(TAG, "patcher is v3");
            patcher = new PatcherV3Impl();
        } else if (DeviceUtils2.isPatchV2Supported()) {
            UpgradeLogger.debug(TAG, "patcher is v2");
            patcher = new PatcherV2Impl();
        }
        return patcher;
    }
}
