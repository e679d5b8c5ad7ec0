package com.vivo.v5.common;

import android.content.Context;

/**
 * The V5 core is built for 32-bit processes only: any other process is unsupported.
 */
public final class EnvChecker {

    public enum State {
        SUPPORTED, UNSUPPORTED
    }

    private EnvChecker() {
    }

    public static State check(Context context) {
        return ArchDetector.detectArch(context) == ArchDetector.ArchType.BIT_32 ? State.SUPPORTED : State.UNSUPPORTED;
    }
}
