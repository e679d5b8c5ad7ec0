package com.vivo.upgradelibrary.common.upgrademode.install.silenttiming;

import android.content.Context;

/**
 * Decides whether now is a good moment for a silent install.
 */
interface SilentTimingListener {
    boolean canSilentInstall(Context context);
}
