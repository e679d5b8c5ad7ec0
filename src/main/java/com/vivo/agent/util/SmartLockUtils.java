/*
 * Checks once whether the smart-unlock package is installed and caches the answer in two static
 * flags, so later calls return it even if the package is installed or removed afterwards.
 */
package com.vivo.agent.util;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;

public class SmartLockUtils {
    private static boolean isInstalled = false;
    private static boolean hasResult = false;

    public static boolean isNewSmartLockInstalled() {
        if (hasResult) {
            LogUtils2.d("SmartLockUtil", "getNewSmartLockFlag isHaveResult is true, isInstalled = " + isInstalled);
            return isInstalled;
        }
        isInstalled = AppSelectUtil.isAppInstalled(AgentApplication.getContext(), "com.vivo.smartunlock");
        hasResult = true;
        LogUtils2.d("SmartLockUtil", "getNewSmartLockFlag isInstalled = " + isInstalled);
        return isInstalled;
    }
}
