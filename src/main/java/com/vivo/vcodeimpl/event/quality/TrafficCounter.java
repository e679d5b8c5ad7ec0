/*
 * Passes a module's traffic use to QualityEventManager, marked WiFi or non-WiFi by the current
 * network type. Any other type is logged and dropped.
 */
package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;

public class TrafficCounter {

    private static final String TAG = RuleUtil.genTag(TrafficCounter.class);

    /**
     * refer and percentage are passed on unchanged; only the WiFi flag is derived here.
     */
    public static void countTraffic(String packageName, long refer, int percentage) {
        int netWorkType = NetworkUtils.getNetWorkType();
        // 网络类型 1 按 WIFI 统计, 0 按非 WIFI 统计, 其余忽略
        if(1 == netWorkType){
            QualityEventManager.getInstance().onModuleTrafficUsed(packageName, refer, percentage, true);
        }else if(0 == netWorkType){
            QualityEventManager.getInstance().onModuleTrafficUsed(packageName, refer, percentage, false);
        }else{
            LogUtil.w(TAG, "countTraffic ignore, netType: "+netWorkType);
        }
    }

}
