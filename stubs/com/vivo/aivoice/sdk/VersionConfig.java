// Stand-in for the vendor voice SDK's VersionConfig (not served): the SDK version the assistant
// was built with.
package com.vivo.aivoice.sdk;

public class VersionConfig {
    public static int getVersionAisdk() {
        return 1;
    }
}
