/*
 * Keeps one integer per permission in the default agent preferences, under "Jovi_permission_" plus
 * the name; reads return 1 when nothing is stored.
 */
package com.vivo.agent.privacy;

import com.vivo.agent.base.prefs.AgentPreferences;

public class PermissionStateStore {
    public static int getPermissionState(String permission) {
        return (Integer) AgentPreferences.getDefaultValue("Jovi_permission_" + permission, 1);
    }

    public static void setPermissionState(String permission,int value) {
        AgentPreferences.putDefaultValue("Jovi_permission_" + permission, value);
    }
}
