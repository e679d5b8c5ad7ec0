package com.vivo.agent.privacy;

import com.vivo.agent.util.AppSettings;

/**
 * Whether the user has agreed to the privacy policy (for good or for now).
 */
public class PrivacyUtils {

    public static boolean isPrivacyOpen() {
        return AppSettings.getInstance().isPrivacyAgreed()
                || AppSettings.getInstance().isPrivacyTemporarilyAgreed();
    }
}
