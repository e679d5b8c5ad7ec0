package com.vivo.vcodecommon.module;

/**
 * Ids of the events the SDK itself sends for a module: "<moduleId>|<number>".
 */
public final class CommonEventUtil {
    private CommonEventUtil() {
    }

    private static String id(String moduleId, String number) {
        return moduleId + "|" + number;
    }

    public static String getLaunchEventId(String moduleId) {
        return id(moduleId, "00001");
    }

    public static String getExitEventId(String moduleId) {
        return id(moduleId, "00002");
    }

    public static String getPubFirstLaunchEventId(String moduleId) {
        return id(moduleId, "00003");
    }

    public static String getFirstLaunchEventId(String moduleId) {
        return id(moduleId, "00004");
    }

    public static String getQualityEventId(String moduleId) {
        return id(moduleId, "00005");
    }

    public static String getDiscardEventId(String moduleId) {
        return id(moduleId, "00006");
    }

    public static String getAlertEventId(String moduleId) {
        return id(moduleId, "00007");
    }

    public static String getAccountEventId(String moduleId) {
        return id(moduleId, "00008");
    }
}
