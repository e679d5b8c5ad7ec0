package com.vivo.agent.base.upgrade;

/**
 * 通知升级结果的接口
 */

public interface UpgradeResultListener {
    /**
     * 升级结果回调
     * @param hasNew 是否拉取到新版本
     * @param VersionDesc 版本名称
     */
    void onUpgradeResult(boolean hasNew, String VersionDesc);
}
