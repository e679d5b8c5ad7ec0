/*
 * Applies a version 2 patch through PatcherV2 and reports version "2". When ChannelReaderUtil
 * finds channel info in the old APK and isRight accepts it, the channel-aware overload runs and an
 * UnsupportedChannelException becomes -99. Otherwise the plain three-path overload is used.
 */
package com.vivo.upgradelibrary.common.patch;

import com.vivo.ic.channelreader.ChannelReaderUtil;
import com.vivo.ic.channelunit.item.ChannalInfo;
import com.vivo.patcher.v2.PatcherV2;
import com.vivo.patcher.v2.UnsupportedChannelException;
import com.vivo.upgradelibrary.common.bean.PatchInfo;

import java.io.File;

public final class PatcherV2Impl extends BasePatcher {
    public PatcherV2Impl(){
    }

    @Override
    public final int applyPatch(PatchInfo info) {
        ChannalInfo channelInfo = ChannelReaderUtil.readChannel(new File(info.getOldApkPath()), "");
        if (channelInfo != null && channelInfo.isRight()) {
            try {
                return PatcherV2.patch(info.getOldApkPath(), info.getNewApkPath(), info.getPatchPath(), channelInfo);
            } catch (UnsupportedChannelException e) {
                e.printStackTrace();
                return -99;
            }
        }
        return PatcherV2.patch(info.getOldApkPath(), info.getNewApkPath(), info.getPatchPath());
    }

    @Override
    public final String getVersion() {
        return "2";
    }
}
