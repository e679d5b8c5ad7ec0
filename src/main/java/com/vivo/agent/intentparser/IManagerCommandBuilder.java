package com.vivo.agent.intentparser;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Checks for the phone maker's own system pages: a package counts as the maker's own when it is
 * a system app or signed with the platform ("android") key.
 */
public class IManagerCommandBuilder {

    public static boolean isVivoApk(PackageManager pm, String packageName) {
        if (pm == null || packageName == null) {
            return false;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
            return pm.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
