package com.vivo.httpdns;

/**
 * 域名解析回调
 */
public interface Callback {

    /** SDK 未初始化 */
    int CODE_NOT_INIT = 0x0;

    /** 配置禁止使用 */
    int CODE_CONFIG_FORBIDEN = 0x1;

    /** 配置无效 */
    int CODE_CONFIG_INVALID = 0x2;

    /** 无效的域名 */
    int CODE_INVALID_HOST = 0x3;

    /** 域名已降级 */
    int CODE_DEGRADE_HOST = 0x4;

    /** IP 列表为空 */
    int CODE_NO_IPS = 0x5;

    /** 解析失败 */
    int CODE_FAILED = 0x6;

    /**
     * 域名解析成功
     * @param ips IP列表
     */
    void succeed(String[] ips);

    /**
     * 域名解析失败
     * @param reason 失败原因码
     * @param msg 失败信息
     */
    void failed(int reason, String msg);

}
