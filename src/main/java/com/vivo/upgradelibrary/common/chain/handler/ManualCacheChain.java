/*
 * Cache step for manual queries that never serves a cached result: it resets the shared cache time
 * and network type and always lets the chain continue to a fresh query.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

// 手动模式查询缓存
public final class ManualCacheChain extends CacheChain {
    

    @Override
    public final boolean canUseCache(UpgradeTask<AppUpdateInfo> task) {
        UpgradeLogger.info("CacheChainManual", "user or ignorelevel mode , can not use cache");
        resetCache();
        return true;
    }


}
