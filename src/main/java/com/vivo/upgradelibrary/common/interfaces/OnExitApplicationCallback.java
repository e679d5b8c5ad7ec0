package com.vivo.upgradelibrary.common.interfaces;

/**
 * Called when a forced upgrade is refused and the host app must exit.
 */
public interface OnExitApplicationCallback {
    void onExitApplication();
}
