package com.vivo.agent.executor.screen.speech;

/**
 * 服务连接状态回调
 */
public interface StatusCallback {
    /**
     *
     * @param status 服务连接状态值，
     *                -2为远程服务绑定失败，0为服务连接成功
     * @param info 附加信息，连接成功时为null
     */
    void onStatus(int status, String info);
}
