// Stand-in for the sfpatcher native patch library (not served); it reports no patch support and
// applies no patch (-99).
package com.github.sisong;

import android.content.Context;

public final class sfpatcher {
    private sfpatcher() {
    }

    public static boolean isSupportPatch() {
        return false;
    }

    public static void initLib(Context context) {
    }

    public static int patch(String oldApk, String newApk, String patch, int cacheMemory, int threadNum, Object listener) {
        return -99;
    }
}
