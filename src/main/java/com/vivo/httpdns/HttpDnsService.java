package com.vivo.httpdns;

import android.content.Context;

import com.vivo.httpdns.dispatch.DispatcherHolder;
import com.vivo.httpdns.test.ApiInterface;

/**
 * HttpDns 服务
 */
public final class HttpDnsService {

    /**
     * 设置数据收集器
     *
     * @param collector 数据收集器对象
     */
    public static void setCollector(BaseCollector collector) {
        // Every method here delegates to the single DispatcherHolder instance, so settings apply
        // to the whole process.
        DispatcherHolder.getInstance().setCollector(collector);
    }

    /**
     * 设置api服务测试环境
     *
     * @param apiInterface api服务接口类
     */
    private static void setApiInterface(ApiInterface apiInterface) {
        DispatcherHolder.getInstance().setApiInterface(apiInterface);
    }

    /**
     * 设置过滤器，此过滤器用于判断是否不走HttpDNS解析
     * @param degradationFilter 过滤器对象
     */
    public static void setDegradationFilter(DegradationFilter degradationFilter) {
        DispatcherHolder.getInstance().setDegradationFilter(degradationFilter);
    }

    /**
     * SDK 初始化
     * @param context 上下文
     */
    public static boolean init(Context context) {
        // Same as init with null options. How null options are handled is up to the dispatcher.
        return init(context,null);
    }

    public static boolean init(Context context,ConfigOptions options) {
        // The returned boolean is whatever the dispatcher's init reports.
        return DispatcherHolder.getInstance().init(context,options);
    }

    /**
     * 同步解析域名
     * @param host 域名
     * @return 域名的 IP 列表
     */
    public static String[] getIpsByHostSync(String host) {
        return DispatcherHolder.getInstance().resolve(host);
    }

    /**
     * 异步解析域名，结果通过 Callback 返回
     *
     * @param host 域名
     * @param callback 解析结果回调
     */
    public static void getIpsByHostAsync(String host, Callback callback) {
        // Failure reasons passed to callback.failed are meant to be the CODE_ constants in
        // Callback.
        DispatcherHolder.getInstance().resolveAsync(host, callback);
    }

    /**
     * 更新配置
     * @param options 配置选项
     */
    public static void updateConfigOptions(ConfigOptions options) {
        // Replaces options given at init for later resolutions handled by the dispatcher.
        DispatcherHolder.getInstance().updateOptions(options);
    }

}
