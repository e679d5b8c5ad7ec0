/*
 * Base Patcher whose applyPatch always returns -99 without touching files.
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.bean.PatchInfo;

public abstract class BasePatcher implements Patcher {
    @Override
    public int applyPatch(PatchInfo info) {
        return -99;
    }

}
