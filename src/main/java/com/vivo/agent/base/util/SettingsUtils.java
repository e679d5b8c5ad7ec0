/*
 * Reads two system properties once, when the class is initialised, and keeps each as 1 when the
 * property is exactly "1", and 0 otherwise.
 */
package com.vivo.agent.base.util;

public class SettingsUtils {
    public static final int aiKeySupported = "1".equals(SystemPropertyUtil.getProperty("persist.vivo.support.aikey", "0")) ? 1 : 0;

    public static final int hasTopKey = "1".equals(SystemPropertyUtil.getProperty("persist.vivo.has_top_key", "0")) ? 1 : 0;

    public static int getAiKeySupported(){
        return aiKeySupported;
    }
}
