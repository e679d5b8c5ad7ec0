package com.vivo.agent.offline.mlupdate;

/**
 * 状态回调接口
 */
public interface BindCallback {
    /**
     * @param opCode 状态码
     * @param msg 状态信息
     */
    void onStatus(int opCode, String msg);
}
