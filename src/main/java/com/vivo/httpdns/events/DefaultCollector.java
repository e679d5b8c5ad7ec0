/*
 * Reports monitor events through VivoSDKTracker. init only stores the context, and the first
 * onEvent sets up the tracker lazily. Every call then wraps the JSON string in a map under the
 * monitor key and sends it as a delayed single event tagged with MonitorEvent.EVENT_CODE. The
 * setup steps and the send call catch Throwable and only log it.
 */
package com.vivo.httpdns.events;

import android.content.Context;
import android.util.Log;

import com.vivo.analytics.VivoSDKTracker;
import com.vivo.analytics.config.Config;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.BuildConfig;
import com.vivo.httpdns.log.HttpDnsLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 默认数据收集器，通过 VivoSDKTracker 上报监控数据
 */
public class DefaultCollector extends BaseCollector {

    // 请在这里替换为您的APP ID,否则数据将上报失败
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String TAG = "DefaultCollector";
    private static final String MONITOR_KEY = "monitor";
    private Context context;
    /**
     * getAndSet(true) returns false only to the first onEvent call, so initTracker and
     * manualReport run once even with concurrent callers.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false) ;

    private void initTracker() {
        Config.Builder configBuilder = new Config.Builder();
        // Each stage has its own try, so a failure while setting the upload endpoints still lets
        // the network-change setting and the build run; a throw midway through this chain skips
        // the setters after it.
        try {
            configBuilder
                    .setSingleDelayUrl("https://monitor-single-delay.example/client/upload/reportSingleDelay")
                    .setSingleImdUrl("https://monitor-single-imd.example/client/upload/reportSingleImd")
                    .setTraceDelayUrl("https://monitor-trace-delay.example/client/upload/reportTraceDelay")
                    .setTraceImdUrl("https://monitor-trace-imd.example/client/upload/reportTraceImd")
                    .setIdentifiers(0)
                    .setOverseaIdentifiers(0);
        } catch (Throwable e) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG,"init XingYun sdk config build exception:" + e);
            }
        }

        try {
            configBuilder.setReportEnableWhenNetWorkChange(false);
        }catch (Throwable e) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG,"init XingYun sdk setReportEnableWhenNetWorkChange exception:" + e);
            }
        }

        // The built config is registered for APP_ID before init is called with the same ID and the
        // library version name.
        try {
            VivoSDKTracker.setConfig(APP_ID, configBuilder.build());
            VivoSDKTracker.init(context, APP_ID, BuildConfig.VERSION_NAME);
        } catch (Throwable e) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG,"init xing yun sdk exception:" + e);
            }
        }
    }

    /**
     * 保存上下文，上报首个事件时再初始化xingYun sdk
     *
     * @param context 上下文
     */
    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 上报事件到数据服务器
     *
     * @param data 事件数据json串
     */
    @Override
    public void onEvent(String data) {
        if (context == null) {
            Log.i(TAG, "report event failed for context is null!");
        }

        if (!initialized.getAndSet(true)) {
            initTracker();
            VivoSDKTracker.manualReport(APP_ID);
        }

        // The JSON string travels as a single map entry under the monitor key.
        Map<String, String> map = new HashMap<>();
        map.put(MONITOR_KEY, data);

        try {
            VivoSDKTracker.onDelayEvent(APP_ID, new SingleEvent(MonitorEvent.EVENT_CODE, "", "", map));
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "monitor event data:" + data);
            }
        }
        catch (Throwable t){
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "onDelayEvent exception:" + t);
            }
        }
    }
}
