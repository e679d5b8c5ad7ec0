/*
 * Base class for monitor-data reporters. The three-argument init stores the config and shared app
 * parameters, then hands the context to the subclass's own init. dealEvent gates each event by
 * that config, samples it, stamps app and strategy fields onto it, serializes it to JSON and
 * passes the string to onEvent. The three-argument init must run first, because until then config
 * is null and every event is dropped.
 */
package com.vivo.httpdns;

import android.content.Context;

import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.events.MonitorEvent;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.params.CommonParams;

import java.util.Random;

/**
 * 监控数据收集器基类
 */
public abstract class BaseCollector {

    private static final String TAG = "BaseCollector";
    private Config config;
    private CommonParams comParams;

    /**
     * 开发者在实现类中实现此方法，初始化XingYun SDK或者您的SDK
     *
     * @param context 上下文
     */
    public abstract void init(Context context);

    /**
     * 开发者在实现类中实现该方法，上报事件到您的监控数据服务器
     *
     * @param data 待上报事件的json数据
     */
    public abstract void onEvent(String data);

    public void dealEvent(MonitorEvent event) {
        if (config == null) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "monitor data is disabled for empty config!");
            }
            return;
        }
        if (!config.isMonitorAvailable()) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "monitor data is disabled by config!");
            }
            return;
        }

        // nextInt(100) yields 0 to 99; with a sample ratio of 30, draws 0 through 30 are kept and
        // 31 through 99 dropped, while a ratio of 100 or more keeps all.
        int random = new Random().nextInt(100);
        if (HttpDnsLogger.LOG_ENABLED) {
            HttpDnsLogger.info(TAG, "random:" + random + ", sample ratio:" + config.getSampleRatio());
        }
        if (random > config.getSampleRatio()) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "this Event is out of sampling range");
            }
            return;
        }

        if (comParams != null) {
            event.setAppName(comParams.getAppName());
            event.setAppVersion(comParams.getAppVersion());
            event.setSdkVersion(comParams.getSdkVersion());
            event.setUid(comParams.getUid());
        }

        event.setStrategy(config.getStrategy());

        onEvent(event.toJson());
    }

    public void init(Context context, Config config, CommonParams commonParams) {
        this.config = config;
        this.comParams = commonParams;
        init(context);
    }
}
