/*
 * Drives the refresh cycle for a single Config: init loads it and starts a background
 * HandlerThread, refreshIfExpired decides whether an update is due and either requests it at once
 * or posts it to that thread after the configured delay, and doUpdateConfig enqueues the request
 * through the dispatcher's resolver. Both request callbacks set status 3 to end the round, and
 * shouldUpdate reads that status to decide when a new round may start. init must run before
 * refreshIfExpired or shouldUpdate, since both use the config and handler it creates.
 */
package com.vivo.httpdns.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.httpdns.chain.Callback2;
import com.vivo.httpdns.dispatch.Dispatcher;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.monitor.listener.NoOpChainListener;
import com.vivo.httpdns.request.RequestInfo;
import com.vivo.httpdns.utils.PackageUtils;

import java.util.concurrent.TimeUnit;

/**
 * @Description: a class for update config
 */
public class ConfigUpdater {
    private static final String TAG = "ConfigUpdater";
    private final Dispatcher dispatcher;
    private boolean systemPersistent;
    private Handler handler;
    /**
     * Volatile because init writes it while the delayed task on the handler thread and the request
     * callbacks read it.
     */
    private volatile Config config;

    public ConfigUpdater(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns false only when init has not run; otherwise true whether or not an update was
     * started.
     */
    public boolean refreshIfExpired() {
        if(config == null){
            if(HttpDnsLogger.LOG_ENABLED){
                HttpDnsLogger.error(TAG, "please first init SDK!");
            }
            return false;
        }

        if(config.isRefreshExpired()){
            // Marks the round as in progress before any request, so shouldUpdate returns false
            // until a callback sets status 3.
            config.setStatus(Config.UpdateState.UPDATING);
            // isForceUpdate also advances and commits expireCount, so every expired check changes
            // the stored count.
            if(config.isForceUpdate()){
                if(HttpDnsLogger.LOG_ENABLED){
                    HttpDnsLogger.error(TAG,"force update config for expire count");
                }
                doUpdateConfig();
            }else {
                if(HttpDnsLogger.LOG_ENABLED){
                    HttpDnsLogger.error(TAG, "delay update config " + config.getDelayTime() + " minutes");
                }
                // 延时更新config
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doUpdateConfig();
                    }
                }, config.getDelayTime() * TimeUnit.MINUTES.toMillis(1));
            }
            return true;
        }
        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.info(TAG, "config is not expired");
        }
        // Not expired: the round ends without a request, using the same value 3 that the request
        // callbacks store.
        config.setStatus(3);
        return true;
    }

    public boolean init(Context c) {
        ApplicationInfo info = PackageUtils.getApplicationInfo(c);
        if (info != null) {
            int flag = info.flags;
            // Requires both FLAG_PERSISTENT and FLAG_SYSTEM; if the ApplicationInfo is null the
            // flag stays false.
            systemPersistent = ((flag & ApplicationInfo.FLAG_PERSISTENT) != 0) && ((flag & ApplicationInfo.FLAG_SYSTEM) != 0);
            if(HttpDnsLogger.LOG_ENABLED){
                HttpDnsLogger.info(TAG,"this "+(systemPersistent?"is":"is not")+" system persistent app");
            }
        }

        HandlerThread thread = new HandlerThread("v-delay-config");
        // The thread is started before getLooper, which waits for its looper; each init call
        // creates another thread and a fresh Config.
        thread.start();
        handler = new Handler(thread.getLooper());
        config = new Config(c,"");
        return true;
    }

    public Config getConfig(){
        return config;
    }

    /**
     * 判断是否需要更新config
     * @return
     */
    public boolean shouldUpdate(){
        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.info(TAG, "check update config, this "+(systemPersistent?"is":"is not")+" system persistent app");
        }
        if(systemPersistent){
            // Persistent system apps start a new round after every finished one, other apps only
            // while the config is unavailable; UPDATING and SUCCESS never qualify.
            return config.getStatus() == Config.UpdateState.INIT || config.getStatus() == 3;
        }else {
            return (config.getStatus() == Config.UpdateState.INIT) ||
                    (config.getStatus() == 3 && !config.isAvailable());
        }
    }

    private void doUpdateConfig() {
        if(HttpDnsLogger.LOG_ENABLED){
            HttpDnsLogger.info(TAG,"doUpdateConfig");
        }
        RequestInfo requestInfo = dispatcher.getResolver().createRequestInfo();
        dispatcher.getResolver().newCall(dispatcher, requestInfo, new NoOpChainListener())
                .enqueue(new Callback2<Config>() {
                    @Override
                    public void failed(int code, String msg) {
                        if(HttpDnsLogger.LOG_ENABLED){
                            HttpDnsLogger.error(TAG, "config update failed!, code:"+code+",msg:"+msg);
                        }
                        config.setStatus(3);
                    }

                    @Override
                    public void onSuccess(Config t) {
                        config.setStatus(3);
                        // The returned Config is not used here; after a success the dispatcher
                        // runs domain pre-parsing.
                        dispatcher.preParseDomains();
                    }

                });
    }
}
