// Stand-in for the vendor channel-reader SDK (not served); the channel block read from an apk.
package com.vivo.ic.channelunit.item;

public class ChannalInfo {
    public boolean isRight() {
        return false;
    }
}
