package com.vivo.agent.util;

/**
 * The Settings.System key that switches the flashlight (the flip phone's outer screen has its
 * own); the key is chosen by {@link PhoneFinder#getFlashlightStateKey()}.
 */
public class FlashlightSettingUtil {
    public static String getFlashlightKey() {
        return PhoneFinder.getFlashlightStateKey();
    }
}
