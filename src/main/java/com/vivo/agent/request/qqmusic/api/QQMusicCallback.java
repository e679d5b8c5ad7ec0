package com.vivo.agent.request.qqmusic.api;

import android.os.Bundle;

/**
 * 描述：QQ音乐回调监听
 */
public interface QQMusicCallback {
    /**
     * 请求过程状态回调
     *
     * @param packageName 请求app包名
     * @param code        状态码
     */
    void notifyStatus(String packageName, int code);

    /**
     * 请求结果回调
     *
     * @param packageName 请求app包名
     * @param bizData     返回bundle数据
     * @param jsonData    返回json数据
     * @param sign        返回json数据sign
     */
    void notifyResult(String packageName, Bundle bizData, String jsonData, String sign);
}
