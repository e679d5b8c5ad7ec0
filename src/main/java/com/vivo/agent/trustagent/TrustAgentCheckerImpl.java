package com.vivo.agent.trustagent;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * A trust agent may be offered when its package holds the PROVIDE_TRUST_AGENT permission.
 */
public class TrustAgentCheckerImpl implements TrustAgentChecker {
    private static final String PERMISSION_PROVIDE_AGENT = "android.permission.PROVIDE_TRUST_AGENT";

    @Override
    public boolean checkTrustAgent(ResolveInfo resolveInfo, PackageManager pm) {
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            return false;
        }
        String packageName = resolveInfo.serviceInfo.packageName;
        return pm.checkPermission(PERMISSION_PROVIDE_AGENT, packageName) == PackageManager.PERMISSION_GRANTED;
    }
}
