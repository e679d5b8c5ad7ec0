package com.vivo.vcodeimpl.constants;

/**
 * Defaults used until the server config says otherwise.
 */
public final class DeviceConstants {
    /** Hours between config refreshes. */
    public static final int DEFAULT_CONFIG_INTERVAL_HOURS = 24;
    /** Hours between module list checks. */
    public static final int DEFAULT_MODULE_CHECK_INTERVAL = 24;
    /** Hours between config syncs of a module. */
    public static final int DEFAULT_SYNC_CONFIG_INTERVAL = 24;

    private DeviceConstants() {
    }
}
