package com.vivo.agent.autotest;

import com.vivo.agent.offline.util.SystemPropertyReader;

/**
 * System properties that tests and test builds set to override hosts and switches.
 */
public class SystemProperties2 {

    /** Returns "" when the property is absent. */
    public static String getProperty(String key) {
        return getPropertyOrDefault(key, "");
    }

    public static String getPropertyOrDefault(String key, String defValue) {
        return SystemPropertyReader.getProperty(key, defValue);
    }
}
