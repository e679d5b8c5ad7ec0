/*
 * Tracks privacy-policy state. savePolicyVersion stores the built-in version in the default
 * preferences. needShowUpdatePrivacyPolicy compares the stored value with it to decide, at most
 * once per process, whether an update notice is due.
 */
package com.vivo.agent.util;

import com.vivo.agent.base.prefs.AgentPreferences;

public class PrivacyPolicyUtil {
    private static final String TAG = "PrivacyPolicyUtil";
    private static final String KEY_PRIVACY_POLICY_EXPRESS_VERSION = "privacy_policy_express_version";
    private static final int PRIVACY_POLICY_VERSION = 20221219;
    public static final int SHOW_TYPE_NORMAL = 1;
    public static final int SHOW_TYPE_UPDATE = 2;
    /**
     * Both flags live in memory only and start as false in each new process.
     */
    private static boolean policyAgreed;
    private static boolean updateShown;

    public static void savePolicyVersion() {
        AgentPreferences.putDefaultValue(KEY_PRIVACY_POLICY_EXPRESS_VERSION, PRIVACY_POLICY_VERSION);
    }

    public static boolean needShowUpdatePrivacyPolicy() {
        // True only when the stored version (0 if never saved) is below PRIVACY_POLICY_VERSION,
        // getPolicyMode is SHOW_TYPE_UPDATE, and no update has been reported yet. Because
        // getPolicyMode returns SHOW_TYPE_NORMAL, the result is false.
        int policyVerion = (Integer) AgentPreferences.getDefaultValue(KEY_PRIVACY_POLICY_EXPRESS_VERSION, 0);
        AgentLog.e(TAG, "needShowUpdatePrivacyPolicy = " + (policyVerion < PRIVACY_POLICY_VERSION));
        boolean needShowUpdate = (policyVerion < PRIVACY_POLICY_VERSION)
                && getPolicyMode() == SHOW_TYPE_UPDATE
                && !updateShown;
        if (needShowUpdate) {
            updateShown = true;
        }
        return needShowUpdate;
    }

    public static boolean isPolicyAgreed() {
        return policyAgreed;
    }

    public static void setPolicyAgreed(boolean policyAgreed) {
        PrivacyPolicyUtil.policyAgreed = policyAgreed;
    }

    public static int getPolicyMode() {
        return SHOW_TYPE_NORMAL;
    }
}
