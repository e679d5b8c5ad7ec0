// Stand-in for the vendor channel-reader SDK (not served); finds no channel block in any apk.
package com.vivo.ic.channelreader;

import com.vivo.ic.channelunit.item.ChannalInfo;

import java.io.File;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static ChannalInfo readChannel(File apk, String key) {
        return null;
    }
}
