package com.vivo.upgradelibrary.common.interfaces;

/**
 * How the upgrade dialog follows the night mode.
 */
public enum NightMode {
    DAY_MODE,
    NIGHT_MODE,
    NOT_SUPPORT_NIGHT_MODE,
    SYSTEM_AUTO_REVERSE_NIGHT_MODE,
    CUSTOM_NIGHT_MODE
}
