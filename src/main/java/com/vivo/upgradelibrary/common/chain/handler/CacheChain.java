/*
 * Decides whether a query can be answered from the last AppUpdateInfo held by QueryTaskManager.
 * The cache time and network type are static, shared by all instances and subclasses;
 * ResponseChain fills them through recordCacheTime and setCachedNetwork, and canUseCache clears
 * them whenever it rejects the cache. A cache hit delivers the cached info through
 * task.notifyFailure and stops the chain.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import android.os.SystemClock;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.chain.QueryTaskManager;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 缓存检测器
public class CacheChain implements UpgradeChain<AppUpdateInfo> {

    private final static String TAG = "CacheChain";
    // 记录上次缓存的时间
    private static long lastCacheTime;
    // 记录缓存时网络状态
    private static long cachedNetworkType;

    @Override
    public boolean check(AppUpdateInfo info, UpgradeTask task) {
        // True lets the chain go on to a real query; false means the cached result was already
        // delivered.
        return canUseCache(task);
    }

    // 返回true表示不使用缓存，继续请求；缓存有效期为一分钟
    public boolean canUseCache(UpgradeTask<AppUpdateInfo> task) {
        if (QueryTaskManager.getInstance().getQueryInfo() != null) {
            // Uses time since boot, so wall-clock changes do not affect expiry. Example: cached at
            // 100000 ms, a check at 159999 ms still uses it, one at 160000 ms discards it.
            if (SystemClock.elapsedRealtime() - lastCacheTime >= 60000L) {
                UpgradeLogger.info(TAG, "over cache time , can not use cache");
                resetCache();
                return true;
            }
            // Any change in the network type value since the entry was written discards it, even
            // when it is fresh.
            if (cachedNetworkType != NetworkUtils.getNetworkType(ModuleManager.getInstance().getContext())) {
                UpgradeLogger.info(TAG, "changed network , can not use cache");
                resetCache();
                return true;
            }
            UpgradeLogger.info(TAG, "use cache");
            // The entry's time is not refreshed on a hit, so it still expires a minute after it
            // was written.
            task.notifyFailure(QueryTaskManager.getInstance().getQueryInfo());
        } else {
            UpgradeLogger.info(TAG, "no AppUpdateInfo , can not use cache");
            resetCache();
            return true;
        }
        return false;
    }

    /**
     * Clears only the time and network type, not the info in QueryTaskManager; a later check still
     * finds the info but rejects it by age.
     */
    protected static void resetCache() {
        lastCacheTime = 0;
        cachedNetworkType = -1;
    }

    static void recordCacheTime() {
        lastCacheTime = SystemClock.elapsedRealtime();
    }

    static void setCachedNetwork(int i) {
        cachedNetworkType = (long) i;
    }
}
