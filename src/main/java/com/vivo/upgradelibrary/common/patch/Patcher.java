package com.vivo.upgradelibrary.common.patch;

import com.vivo.upgradelibrary.common.bean.PatchInfo;

public interface Patcher {
    public int applyPatch(PatchInfo info);


    /**
     * AppRequest sends this as supPatch, where "0" means no patching support.
     */
    public String getVersion();

    /**
     * "0" when this patcher can not patch; the mode is its version.
     */
    default String getPatchMode() {
        return getVersion();
    }
}
