package com.vivo.agent.trustagent;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Decides whether a trust agent found on the phone may be offered.
 */
public interface TrustAgentChecker {
    boolean checkTrustAgent(ResolveInfo resolveInfo, PackageManager pm);
}
