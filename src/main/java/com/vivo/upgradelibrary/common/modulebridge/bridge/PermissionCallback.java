package com.vivo.upgradelibrary.common.modulebridge.bridge;

/**
 * Result of a runtime permission request made for the upgrade.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted);
}
