package com.vivo.vcode.tests;

import com.vivo.vcodecommon.SystemUtil;

/**
 * Test switches of the vcode SDK, read from system properties; all are off on a user's device.
 */
public final class TestUtil {
    private TestUtil() {
    }

    /** "persist.vcode.test": extra logging of requests. */
    public static boolean isTestMode() {
        return "yes".equals(SystemUtil.getSystemProperties("persist.vcode.test", "no"));
    }

    /** "persist.vcode.innertest": short report and config delays. */
    public static boolean isInnerTestMode() {
        return "yes".equals(SystemUtil.getSystemProperties("persist.vcode.innertest", "no"));
    }

    /** "persist.vcode.logsensitive": logs of request and response bodies. */
    public static boolean isLogSensitiveTestMode() {
        return "yes".equals(SystemUtil.getSystemProperties("persist.vcode.logsensitive", "no"));
    }

    /** "persist.vcode.exception": crash broadcasts that test the exception handler. */
    public static boolean isExceptionTestMode() {
        return "yes".equals(SystemUtil.getSystemProperties("persist.vcode.exception", "no"));
    }

    /** Throws on purpose, to test the SDK's handling of a crash on the named thread. */
    public static class ExceptionRunnable implements Runnable {
        private final String name;

        public ExceptionRunnable(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            throw new RuntimeException("vcode test exception in " + name);
        }
    }
}
