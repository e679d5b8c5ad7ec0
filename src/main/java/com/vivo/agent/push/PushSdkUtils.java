package com.vivo.agent.push;

import com.vivo.agent.base.util.PushSdkHelper;

/**
 * The push helpers of {@link PushSdkHelper} under the name the push pages use.
 */
public class PushSdkUtils extends PushSdkHelper {

    /**
     * Opens the home page, which asks a user who has not agreed to the privacy policy yet to do so
     * before anything else.
     */
    public static void startFirstUseActivity() {
        retrunJoviHome();
    }
}
