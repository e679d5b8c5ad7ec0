// Stand-in for the vendor v2 patch library (not served); it applies no patch and answers -99,
// the patch failure code.
package com.vivo.patcher.v2;

import com.vivo.ic.channelunit.item.ChannalInfo;

public final class PatcherV2 {
    private PatcherV2() {
    }

    public static int patch(String oldApk, String newApk, String patch) {
        return -99;
    }

    public static int patch(String oldApk, String newApk, String patch, ChannalInfo channel)
            throws UnsupportedChannelException {
        return -99;
    }
}
