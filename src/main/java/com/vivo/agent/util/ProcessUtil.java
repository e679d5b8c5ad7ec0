package com.vivo.agent.util;

import android.content.Context;

/**
 * Process helpers of the assistant; the work is done by {@link com.vivo.vcodecommon.ProcessUtil}.
 */
public class ProcessUtil {
    /** Stops the package (its processes and tasks); false when the system does not allow it. */
    public static boolean forceStopPackage(Context context, String packageName) {
        return com.vivo.vcodecommon.ProcessUtil.forceStopPackage(context, packageName);
    }
}
