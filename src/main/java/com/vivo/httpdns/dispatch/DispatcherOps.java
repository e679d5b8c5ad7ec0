package com.vivo.httpdns.dispatch;

import android.content.Context;

import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.Callback;
import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.DegradationFilter;
import com.vivo.httpdns.test.ApiInterface;

/**
 * Public entry points. resolve and resolveAsync fail until the background part of init has
 * finished.
 */
public interface DispatcherOps {

    boolean init(Context context, ConfigOptions configOptions);

    /**
     * 设置数据收集对象
     * @param collector 数据收集对象
     */
    void setCollector(BaseCollector collector);

    /**
     * 外部同步请求IP接口
     *
     * @param host 需要解析的域名
     * @return 返回的ip，没有时返回空字符串数组
     */
    String[] resolve(String host);

    /**
     * 外部异步请求IP接口
     *
     * @param host     需要解析的域名
     * @param callback 异步返回的结果
     */
    void resolveAsync(String host, Callback callback);


    /**
     * 设置降级过滤器
     *
     * @param degradationFilter 降级过滤器
     */
    void setDegradationFilter(DegradationFilter degradationFilter);

    void updateOptions(ConfigOptions configOptions);

    /**
     * Ignored unless logging is enabled.
     */
    void setApiInterface(ApiInterface apiInterface);

}
