package com.vivo.agent.compat;

import android.os.Build;

public class SdkVersionCompat {

    // Android 13 (API 33) and later use a different version value
    public static int getVersionCode() {
        // Returns 506 on TIRAMISU or newer and 308 below it; no other value is possible.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU?506:308;
    }

}
