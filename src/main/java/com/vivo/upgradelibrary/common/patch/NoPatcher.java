/*
 * Fallback Patcher for devices with neither patch format: applyPatch returns -99 and the version
 * is "0".
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.bean.PatchInfo;

public final class NoPatcher extends BasePatcher {
    @Override
    public final int applyPatch(PatchInfo info) {
        return -99;
    }

    @Override
    public final String getVersion() {
        return "0";
    }
}
