/*
 * Reports the current ROM version and a merged version, which is the larger of the current version
 * and a limit read from the app's manifest metadata. The merged value is computed once per process
 * and cached.
 */
package com.torviria.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class RomVersionUtils {
    private static final String TAG = "VRomVersionUtils";
    /**
     * -1 marks the cache as not yet computed; every path stores a value, so later calls ignore any
     * change to the metadata.
     */
    private static float sMergedRomVersion = -1.0f;

    public static boolean isRom13_0() {
        // Exact float comparison, so a failed lookup that returns 0.0 never matches.
        return ReflectionUtils.getRomVersion() == 13.0f;
    }

    public static boolean isRom12_0() {
        return ReflectionUtils.getRomVersion() == 12.0f;
    }

    public static float getCurrentRomVersion() {
        return ReflectionUtils.getRomVersion();
    }

    public static float getMergedRomVersion(Context context) {
        float cached = sMergedRomVersion;
        if (cached != -1.0f) {
            return cached;
        }
        try {
            // A missing key or metadata bundle throws and
            // falls back to the current ROM version.
            String versionLimit = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("torviria.version.limit").toString();
            if (!TextUtils.isEmpty(versionLimit)) {
                // a limit of -1 means no version limit
                if (Integer.parseInt(versionLimit) == -1) {
                    sMergedRomVersion = Float.MAX_VALUE;
                } else {
                    // Example: a limit of 12 with a current version of 13.0 gives 13.0. A limit
                    // such as 12.5 fails Integer.parseInt and falls back to the current version.
                    sMergedRomVersion = Math.max(Float.parseFloat(versionLimit), getCurrentRomVersion());
                }
                return sMergedRomVersion;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getMergedRomVersion error = " + e.toString(), e);
        }
        sMergedRomVersion = getCurrentRomVersion();
        return sMergedRomVersion;
    }
}
