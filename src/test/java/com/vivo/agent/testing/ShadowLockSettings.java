package com.vivo.agent.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for the device's lock settings service, which Robolectric does not run (so
 * LockPatternUtils' reads and writes of lock settings, such as the enabled trust agents, threw a
 * NullPointerException): the settings are kept per user in memory, as the service keeps them. The
 * lock has no PIN, pattern or password (isSecure reads false) unless a test sets one.
 */
@Implements(className = "com.android.internal.widget.LockPatternUtils", isInAndroidSdk = false)
public class ShadowLockSettings {
    private static final Map<String, String> settings = new HashMap<>();
    private static boolean secure;

    /** The user sets (or removes) a PIN, pattern or password on the lock screen. */
    public static void setSecure(boolean pin) {
        secure = pin;
    }

    @Implementation
    protected boolean isSecure(int userId) {
        return secure;
    }

    @Implementation
    protected String getString(String key, int userId) {
        return settings.get(userId + "/" + key);
    }

    @Implementation
    protected void setString(String key, String value, int userId) {
        settings.put(userId + "/" + key, value);
    }

    @Resetter
    public static void reset() {
        settings.clear();
        secure = false;
    }
}
