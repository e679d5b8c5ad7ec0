package com.vivo.agent.offline;

import android.app.Application;

import com.vivo.agent.offline.util.SystemPropertyReader;

/**
 * What the offline model manager asks of the app: its package and version, network state and
 * device type, read at call time.
 */
public interface OfflineConfig {
    String getPackageName();

    String getVersionName();

    int getVersionCode();

    boolean isNetworkConnected();

    Application getApplication();

    boolean isTablet();

    /** A configured value (host names and the like) from the system properties. */
    static String getString(String key, String defValue) {
        return SystemPropertyReader.getProperty(key, defValue);
    }
}
