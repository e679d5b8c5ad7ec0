package com.vivo.agent.util;

import com.vivo.agent.base.device.DeviceUtils;

/**
 * Whether a foldable device is unfolded (shows on its inner screen); other devices count as
 * unfolded.
 */
public class FoldStateUtil {
    private static final FoldStateUtil INSTANCE = new FoldStateUtil();

    public static FoldStateUtil getInstance() {
        return INSTANCE;
    }

    public boolean isUnfolded() {
        return DeviceUtils.getFoldableState();
    }
}
