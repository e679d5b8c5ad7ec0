package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * 检测到断网后的重试策略
 */
public interface NetworkRetryPolicy {
    /**
     * 是否还需要继续进行重试
     * @param retryCount 当前重试次数
     */
    boolean shouldRetry(int retryCount);

    /**
     * 获取每次重试的间隔时间
     * @param isWifiRetry 是否为wifi重试
     */
    int getRetryInterval(boolean isWifiRetry);
}
