// Stand-in for the vendor permission service (com.vivo.services.security.client, not served):
// keeps each app's runtime permission results in this process.
package com.vivo.services.security.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VivoPermissionManager {
    private static final VivoPermissionManager INSTANCE = new VivoPermissionManager();
    private final Map<String, VivoPermissionInfo> apps = new HashMap<>();

    public static VivoPermissionManager getVPM(Context context) {
        return INSTANCE;
    }

    public synchronized VivoPermissionInfo getAppPermission(String packageName) {
        return apps.get(packageName);
    }

    public synchronized void setAppPermission(String packageName, int permId, int result) {
        VivoPermissionInfo info = apps.get(packageName);
        if (info == null) {
            info = new VivoPermissionInfo();
            apps.put(packageName, info);
        }
        info.setPermissionResult(permId, result);
    }
}
