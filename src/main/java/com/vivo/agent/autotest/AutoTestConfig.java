package com.vivo.agent.autotest;

import android.content.Context;

import com.vivo.agent.base.util.SystemPropertyUtil;
import com.vivo.agent.util.LogUtils2;

/**
 * Automated-test switch: on only for debug builds with the auto-test property set.
 */
public class AutoTestConfig {
    private static final String TAG = "AutoTestConfig";
    private static volatile AutoTestConfig sInstance;

    private boolean mEnabled;

    private AutoTestConfig() {
    }

    public static AutoTestConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoTestConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoTestConfig();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, boolean debug) {
        mEnabled = debug && SystemPropertyUtil.getBooleanProperty("persist.vivo.agent.autotest", false);
        LogUtils2.d(TAG, "auto test " + mEnabled);
    }
}
