package com.vivo.agent.base.util;

/**
 * Whether the device offers the enhanced wakeup switch, as its system property says.
 */
public class WakeupSupportUtil {
    private static final String PROP_WAKEUP_ENHANCE = "persist.vivo.wakeup.enhance";

    public static boolean isWakeupEnhanceSupported() {
        String value = ReflectionUnit.getSystemProperty(PROP_WAKEUP_ENHANCE, "");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
