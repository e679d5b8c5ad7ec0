package com.vivo.agent.base.util;

/**
 * Window mode of the device: split screen (multi window) is told by the system property.
 */
public class WindowModeUtils {

    public static boolean isMultiWindowMode() {
        return SpecialStateBaseUtil.isMultiWindow();
    }
}
