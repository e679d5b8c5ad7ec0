/*
 * Finds the active device admin that disables a given keyguard feature for a user, answering null
 * for none, one EnforcedAdmin for a single match, or the shared MULTIPLE_ADMINS instance once a
 * second match appears. getEnforcedAdmin wraps isKeyguardFeatureDisabled in an EnforcementChecker.
 * It then checks only the user's own admins for a managed profile and walks every profile of the
 * user otherwise, reading separate-challenge state and parent policy through the static
 * adminHelper.
 */
package com.vivo.agent.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.internal.widget.LockPatternUtils;

import java.util.List;

public class EnforcedAdminUtils {
    static AdminProfileHelper adminHelper = new AdminProfileHelper();

    public static class EnforcedAdmin {
        /**
         * Compare against this marker by identity: a default-constructed EnforcedAdmin has the
         * same null component and USER_NULL id, so equals also reports it equal.
         */
        public static final EnforcedAdmin MULTIPLE_ADMINS = new EnforcedAdmin();
        public ComponentName component = null;
        public int userId = UserHandle.USER_NULL;

        public EnforcedAdmin(ComponentName componentName, int userId) {
            this.component = componentName;
            this.userId = userId;
        }

        public EnforcedAdmin() {
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EnforcedAdmin)) {
                return false;
            }
            EnforcedAdmin rhs = (EnforcedAdmin) obj;
            if (userId != rhs.userId) {
                return false;
            }
            // Equal when user ids match and the components are both null or equal; a null
            // component never equals a non-null one.
            if ((this.component != null || rhs.component != null) && (this.component == null || !this.component.equals(rhs.component))) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "EnforcedAdmin{component=" + this.component + ",userId=" + this.userId + "}";
        }
    }

    public static EnforcedAdmin getEnforcedAdmin(Context context, int feature, int mUserId) {
        // The captured user id lets each check tell whether the profile being examined is the
        // requested user or another one.
        EnforcementChecker checker = (dpm, who, userId) -> isKeyguardFeatureDisabled(mUserId, feature, dpm, who, userId);
        UserInfo mUserInfo = UserManager.get(context).getUserInfo(mUserId);
        // A user with no info is treated like a non-managed user.
        if (mUserInfo == null || !mUserInfo.isManagedProfile()) {
            return findEnforcedAdminInProfiles(context, mUserId, checker);
        }
        DevicePolicyManager mDpm = (DevicePolicyManager) context.getSystemService("device_policy");
        return findEnforcedAdmin(mDpm.getActiveAdminsAsUser(mUserId), mDpm, mUserId, checker);
    }

    private interface EnforcementChecker {
        boolean isEnforcing(DevicePolicyManager devicePolicyManager, ComponentName componentName, int userId);
    }

    private static boolean isKeyguardFeatureDisabled(int curUserId, int feature, DevicePolicyManager dpm, ComponentName who, int userId) {
        int mask = dpm.getKeyguardDisabledFeatures(who, userId);
        if (userId != curUserId) {
            // for other users only the trust agent and fingerprint flags are kept
            mask = mask & 48;
        }
        // Example: for another user a mask of 7 becomes 7 & 48 = 0, so nothing is reported; for
        // the requested user the same mask matches any feature with bit 1, 2 or 4.
        if ((mask & feature) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Stops at the second match and returns MULTIPLE_ADMINS without checking the rest; a null list
     * or no match gives null.
     */
    private static EnforcedAdmin findEnforcedAdmin(List<ComponentName> admins, DevicePolicyManager dpm, int userId, EnforcementChecker checker) {
        if (admins == null) {
            return null;
        }
        EnforcedAdmin mAdmin = null;
        for (ComponentName who : admins) {
            if (checker.isEnforcing(dpm, who, userId)) {
                if (mAdmin != null) {
                    return EnforcedAdmin.MULTIPLE_ADMINS;
                }
                mAdmin = new EnforcedAdmin(who, userId);
            }
        }
        return mAdmin;
    }

    static class AdminProfileHelper {
        AdminProfileHelper() {
        }

        public boolean isSeparateProfileChallenge(LockPatternUtils lockPatternUtils, int userId) {
            return lockPatternUtils.isSeparateProfileChallengeEnabled(userId);
        }

        public DevicePolicyManager getParentProfileManager(DevicePolicyManager dpm, UserInfo info) {
            return dpm.getParentProfileInstance(info);
        }
    }

    /**
     * The second-match rule spans all profiles, so single matches in two different profiles still
     * return MULTIPLE_ADMINS.
     */
    private static EnforcedAdmin findEnforcedAdminInProfiles(Context context, int userId, EnforcementChecker checker) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService("device_policy");
        if (dpm == null) {
            return null;
        }
        EnforcedAdmin mAdmin = null;
        LockPatternUtils lockPatternUtils = new LockPatternUtils(context);
        for (UserInfo profile : UserManager.get(context).getProfiles(userId)) {
            List<ComponentName> admins = dpm.getActiveAdminsAsUser(profile.id);
            if (admins != null) {
                boolean separateChallenge = adminHelper.isSeparateProfileChallenge(lockPatternUtils, profile.id);
                for (ComponentName who : admins) {
                    if (!separateChallenge && checker.isEnforcing(dpm, who, profile.id)) {
                        if (mAdmin != null) {
                            return EnforcedAdmin.MULTIPLE_ADMINS;
                        }
                        mAdmin = new EnforcedAdmin(who, profile.id);
                        // An admin matched by its own policy skips the parent-instance check
                        // below, so it is counted once.
                        continue;
                    }
                    // Only managed profiles are checked against the policy their admins set on the
                    // parent user, and for a profile with a separate challenge this is the only
                    // check.
                    if (profile.isManagedProfile() && checker.isEnforcing(adminHelper.getParentProfileManager(dpm, profile), who, profile.id)) {
                        if (mAdmin != null) {
                            return EnforcedAdmin.MULTIPLE_ADMINS;
                        }
                        mAdmin = new EnforcedAdmin(who, profile.id);
                    }
                }
            }
        }
        return mAdmin;
    }
}
