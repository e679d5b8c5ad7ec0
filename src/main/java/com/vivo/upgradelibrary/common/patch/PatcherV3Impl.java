/*
 * Applies a version 3 patch through the sfpatcher library and reports version "3". applyPatch
 * initializes the library with the module context only when it does not yet report support, then
 * checks again. If support is still missing it returns -99. Otherwise it passes the three paths,
 * plus the cache memory and thread count from PatchInfo.
 */
package com.vivo.upgradelibrary.common.patch;

import com.github.sisong.sfpatcher;
import com.vivo.upgradelibrary.common.bean.PatchInfo;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;

public final class PatcherV3Impl extends BasePatcher {
    private static final String TAG = "SFPatchImpl";

    public PatcherV3Impl() {
    }

    @Override
    public final int applyPatch(PatchInfo info) {
        if (!sfpatcher.isSupportPatch()) {
            sfpatcher.initLib(ModuleManager.getInstance().getContext());
        }
        UpgradeLogger.debug(TAG, "sf patch is support:" + sfpatcher.isSupportPatch());
        if (sfpatcher.isSupportPatch()) {
            return sfpatcher.patch(info.getOldApkPath(),
                    info.getNewApkPath(), info.getPatchPath(),
                    info.getCacheMemory(),
                    info.getThreadNum(), null);
        }
        return -99;
    }

    @Override
    public final String getVersion() {
        return "3";
    }
}
