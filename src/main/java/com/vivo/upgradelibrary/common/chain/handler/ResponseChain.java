/*
 * Final step after a query: caches the response for background queries, saves and reports it, and
 * resets isSlient from the level, always returning true. The cache write feeds CacheChain, where
 * QueryTaskManager holds the info and the static time and network type decide whether later
 * queries may reuse it within a minute.
 */
package com.vivo.upgradelibrary.common.chain.handler;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.request.UpgradeTask;
import com.vivo.upgradelibrary.common.chain.QueryTaskManager;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;
import java.util.Map;

// 最后的检测器(出责任链前的最后的检测)
public final class ResponseChain implements UpgradeChain<AppUpdateInfo> {
    @Override
    public final boolean check(AppUpdateInfo appUpdateInfo, UpgradeTask<AppUpdateInfo> task) {
        AppUpdateInfo appUpdateInfo2 = appUpdateInfo;
        // The result is cached only when neither FLAG_USER nor FLAG_NO_CACHE is set; time and network
        // type are saved with it for CacheChain.
        if (!(UpgradeFlags.hasFlag(BaseRequest.flags.get(), Integer.valueOf(UpgradeFlags.FLAG_USER)) || UpgradeFlags.hasFlag(BaseRequest.flags.get(), Integer.valueOf(UpgradeFlags.FLAG_NO_CACHE)))) {
            QueryTaskManager.getInstance().setQueryInfo(appUpdateInfo2);
            CacheChain.recordCacheTime();
            CacheChain.setCachedNetwork(NetworkUtils.getNetworkType(ModuleManager.getInstance().getContext()));
        }
        // appUpdateInfo must be non-null from here, since the report map below reads originalLevel
        // before the null check further down.
        FormatUtils.saveUpdateInfo(appUpdateInfo2);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("d_param1", ModuleManager.getInstance().getDeviceParam());
        hashMap.put("d_param2", String.valueOf(appUpdateInfo2.originalLevel));
        // d_param4 is "0" when the response has no patch text and "2" when it has one.
        hashMap.put("d_param4", TextUtils.isEmpty(appUpdateInfo2.patch) ? "0" : "2");
        appUpdateInfo2.getPkgName();
        DeviceUtils2.report("00022|165", String.valueOf(appUpdateInfo2.vercode), String.valueOf(appUpdateInfo2.level), DeviceUtils2.getDeviceInfo(appUpdateInfo2), String.valueOf(appUpdateInfo2.originalLevel), hashMap);
        DeviceUtils2.recordDownloadInfo(appUpdateInfo2);
        if (appUpdateInfo2 != null) {
            UpgradeLogger.debug("ResponseChain", "adjustUpdateLevel original doDownload is isSlient " + appUpdateInfo2.isSlient);
            // isSlient is recomputed from level alone, replacing any earlier value: levels 2, 7, 8
            // and 9 give true, so level 1 gives false even if it arrived true.
            appUpdateInfo2.isSlient = appUpdateInfo2.level == 7 || appUpdateInfo2.level == 2 || appUpdateInfo2.level == 8 || appUpdateInfo2.level == 9;
            UpgradeLogger.debug("ResponseChain", "adjustUpdateLevel adjust doDownload is isSlient " + appUpdateInfo2.isSlient);
        }
        return true;
    }
}
