/*
 * Lazily created single instance that keeps, in a private preferences file, the flag saying
 * whether an upgrade check should run once the network comes back.
 */
package com.vivo.agent.base.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.base.util.LogUtils;

public class AutoUpdateUtils {
    private final String TAG = "AiAgent.AutoUpdateUtils";
    private final String PREFS_NAME = "upgrade_info";
    private final String KEY_LAST_CHECK_TIME = "last_check_time";
    private final String KEY_NEED_CHECK_WHEN_NET_OK = "need_check_when_net_ok";
    private final String KEY_VERSION_INFO = "version_info";
    private static AutoUpdateUtils sInstance = null;

    private AutoUpdateUtils() {

    }

    public static AutoUpdateUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AutoUpdateUtils();
        }
        return sInstance;
    }

    /**
     * 记录网络恢复时是否需要检查升级
     */
    public void setCheckUpgradeWhenNetOk(Context context, boolean b) {
        String log = "zj@setCheckUpgradeWhenNetOK:";
        // apply updates the in-memory preferences at once and writes to disk later, so later reads
        // see the new value immediately. If prefs were null, nothing is stored and the log keeps
        // only its prefix.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_NEED_CHECK_WHEN_NET_OK, b);
            editor.apply();
            log += "set success b=" + b;
        }
        LogUtils.debug(TAG, log);
    }
}
