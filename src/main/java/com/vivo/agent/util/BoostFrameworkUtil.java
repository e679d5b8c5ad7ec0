package com.vivo.agent.util;

import java.lang.reflect.Method;

/**
 * Asks the platform's performance framework (android.util.BoostFramework, where the device has it)
 * for the first-launch boost. Without that framework it does nothing.
 */
public class BoostFrameworkUtil {
    /** The framework's first-launch boost hint. */
    private static final int VENDOR_HINT_FIRST_LAUNCH_BOOST = 0x00001081;

    public static void boostFirstLaunch() throws Exception {
        Class<?> clazz;
        try {
            clazz = Class.forName("android.util.BoostFramework");
        } catch (ClassNotFoundException e) {
            return;
        }
        Object boost = clazz.getConstructor().newInstance();
        Method perfHint = clazz.getMethod("perfHint", int.class, String.class, int.class, int.class);
        perfHint.invoke(boost, VENDOR_HINT_FIRST_LAUNCH_BOOST, null, -1, 1);
    }
}
