/*
 * Runs the DNS lookup pipeline. init sets up logging and runtime storage on the caller's thread,
 * then builds the config, resolver, collector, network watching and cache engine on the executor,
 * sets initState to READY and starts pre-parsing. resolve and resolveAsync refuse work until
 * READY. They refresh an expired config, screen the host through isHostBlocked, and mark hosts
 * outside the whitelist as cached requests. They then hand the request to a call built by the
 * Resolver, with this object as its Dispatcher. enqueue and onTaskFinished share two deques under
 * the instance lock to cap concurrent tasks at maxConcurrent.
 */
package com.vivo.httpdns.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.Callback;
import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.DegradationFilter;
import com.vivo.httpdns.cache.DnsCacheRepository;
import com.vivo.httpdns.call.AbstractCall;
import com.vivo.httpdns.chain.ResultCallback;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.config.ConfigUpdater;
import com.vivo.httpdns.log.HttpDnsLogger;
import com.vivo.httpdns.events.DefaultCollector;
import com.vivo.httpdns.monitor.listener.DnsInterceptorMonitor;
import com.vivo.httpdns.netstate.NetChangeListener;
import com.vivo.httpdns.netstate.NetStateObserver;
import com.vivo.httpdns.params.CommonParams;
import com.vivo.httpdns.params.CommonParamsProvider;
import com.vivo.httpdns.request.RequestInfo;
import com.vivo.httpdns.request.Resolver;
import com.vivo.httpdns.result.DnsResult;
import com.vivo.httpdns.test.ApiInterface;
import com.vivo.httpdns.util.DnsRuntimeInfo;
import com.vivo.httpdns.util.IpUtils;
import com.vivo.httpdns.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DispatcherImpl implements Dispatcher, DispatcherOps {

    private static final String TAG = "Dispatcher";
    /**
     * Cap on tasks in runningQueue; enqueue and onTaskFinished only add to runningQueue while its
     * size is below this value.
     */
    private int maxConcurrent = 64;
    private Context appContext;
    private DnsRuntimeInfo storage;
    /**
     * Single pool used by init's background step and by every task started through enqueue or
     * onTaskFinished.
     */
    private final ExecutorService executor;
    /**
     * Tasks waiting for a free running slot, drained in FIFO order by onTaskFinished; both deques
     * are touched only inside the two synchronized methods.
     */
    private final Deque<NamedRunnable> pendingQueue = new ArrayDeque<>();
    private final Deque<NamedRunnable> runningQueue = new ArrayDeque<>();
    /**
     * Static, so it is shared by every DispatcherImpl instance, not held per object.
     */
    private static ConfigOptions configOptions;
    private final ConfigUpdater configManager;
    private Resolver resolver;
    private DegradationFilter degradationFilter;
    private ApiInterface apiInterface;
    private BaseCollector collector;
    private DnsCacheRepository engine;
    /**
     * Volatile because init's pool task writes READY while resolve and resolveAsync read it on
     * caller threads.
     */
    private volatile int initState = DispatcherState.UNINITIALIZED;//初始化状态
    private CommonParams ipSource;

    /**
     * The state moves from UNINITIALIZED to INITIALIZING inside init and to READY at the end of
     * its background task; no code here moves it back.
     */
    interface DispatcherState {
        int UNINITIALIZED = 0;//未初始化
        int INITIALIZING = 1;//初始化中
        int READY = 2;//就绪
    }

    /**
     * The executor, config updater and default collector exist from construction, so enqueue,
     * getConfigManager and setCollector work before init; storage stays null until init, and
     * resolver and engine until init's background step.
     */
    public DispatcherImpl() {
        this.executor = ExecutorFactory.newExecutor();
        configManager = new ConfigUpdater(this);
        this.collector = new DefaultCollector();
    }

    @Override
    public ConfigUpdater getConfigManager() {
        return configManager;
    }

    /**
     * 初始化入口
     *
     * @param context       上下文
     * @param configOptions 配置选项，为空时使用默认配置
     * @return context为空时返回false
     */
    @Override
    public boolean init(final Context context, ConfigOptions configOptions) {
        // A null options argument falls back to a builder with sensitive flag 0; options are
        // stored before the context check, so even an init that returns false replaces them.
        if (configOptions == null) {
            configOptions = new ConfigOptions.Builder().setSensitiveFlag(0).build();
        }
        this.configOptions = configOptions;

        if (context == null) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "sdk init failed! for context is null");
            }
            return false;
        }

        // Keeps the application context when one is available so no short-lived component such as
        // an Activity is held, falling back to the given context.
        if (context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }

        // A repeated call, whether setup is still running or finished, only logs and returns true;
        // appContext has already been reassigned above by then.
        if (initState != DispatcherState.UNINITIALIZED) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "vhs sdk is already inited!");
            }
            return true;
        }
        //将初始化状态设置为初始化中
        initState = DispatcherState.INITIALIZING;

        //初始化日志框架
        HttpDnsLogger.init(appContext, false);
        // Logging and storage are set up synchronously, so getStorage is non-null once init has
        // returned true.
        storage = new DnsRuntimeInfo(appContext);

        //在线程池中完成其余的初始化工作
        executor.execute(new NamedRunnable(ThreadNames.INIT_SDK_THREAD) {
            @Override
            protected void doWork() {
                //初始化config manager
                configManager.init(appContext);
                // These three read configManager.getConfig(), so they rely on configManager.init
                // having run just before.
                ipSource = new CommonParamsProvider(appContext, configManager.getConfig());
                //构建解析器
                resolver = new Resolver(configManager.getConfig(), ipSource);
                collector.init(appContext, configManager.getConfig(), ipSource);

                //注册网络状态监听
                NetStateObserver netStateObserver = new NetStateObserver(appContext);
                // The return value is ignored. If registration fails, init still completes, and
                // only sensitive-mode updates on network changes are lost. The listener uses the
                // application context.
                netStateObserver.register(new NetChangeListener() {
                    @Override
                    public void onNetworkChanged() {
                        // Reads the static options when the event fires, so a later updateOptions
                        // changes the strict flag used here.
                        NetworkUtils.updateSensitiveMode(appContext, DispatcherImpl.configOptions.isSensitiveStrict());
                    }
                });
                // The volatile write of READY comes after the resolver and engine are assigned, so
                // a thread that sees READY also sees both fields set.
                engine = new DnsCacheRepository(appContext, DispatcherImpl.this);
                //将初始化状态设置为"就绪"
                initState = DispatcherState.READY;

                HttpDnsLogger.info(TAG, "init vhs sdk succeed!");

                // Pre-parsing starts only after READY because each pre-parse task goes through the
                // resolver.
                preParseDomains();
            }
        });
        return true;
    }

    @Override
    public void preParseDomains() {
        // Each guard returns quietly, so pre-parsing is skipped when the config is missing, the
        // switch is off, or the list is null or empty.
        if (configManager.getConfig() == null) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.warn(TAG, "config is null!");
            }
            return;
        }
        if (!configManager.getConfig().isPreParseSwitchOn()) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.warn(TAG, "config pre-parse switch is closed!");
            }
            return;
        }
        List<String> preParseList = configManager.getConfig().getPreParseList();
        if (preParseList == null || preParseList.isEmpty()) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.warn(TAG, "config pre-parse domains is empty!");
            }
            return;
        }
        if (HttpDnsLogger.LOG_ENABLED) {
            HttpDnsLogger.info(TAG, "pre-parse domains");
        }
        // At most the first ten domains are pre-parsed; for a 15-entry list, entries 0 through 9
        // are enqueued and the other five are ignored; subList is a view of the config's list.
        if (preParseList.size() > 10) {
            preParseList = preParseList.subList(0, 10);
        }

        // Each host becomes its own task through enqueue, so these count against maxConcurrent and
        // wait in pendingQueue once the cap is reached.
        for (final String host : preParseList) {
            enqueue(new NamedRunnable(ThreadNames.PRE_PARSE_THREAD) {
                @Override
                protected void doWork() {
                    preParseHost(host);
                }
            });
        }
    }

    /**
     * The collector is replaced even before init; without appContext it is not initialized here,
     * and init's background step later calls init on whatever collector the field then holds.
     */
    @Override
    public void setCollector(BaseCollector collector) {
        this.collector = collector;
        if (appContext == null) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "please init sdk first!!");
            }
            return;
        }
        collector.init(appContext, configManager.getConfig(), ipSource);
    }

    /**
     * Applies the same screening and whitelist steps as resolve, but runs on a pool thread and
     * only logs the outcome, returning nothing.
     */
    private void preParseHost(String host) {
        if (TextUtils.isEmpty(host)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "host is empty!");
            }
            return;
        }
        // With no callback passed, a blocked host is only logged.
        if (isHostBlocked(host, null)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "pre-parse result: host=" + host + ", pre-parse failed! for intercepted!");
            }
            return;
        }
        RequestInfo requestInfo = this.resolver.buildRequest(host);
        // Hosts outside the whitelist are not dropped; the request is flagged with
        // setCached(true), which the log text pairs with a local DNS lookup.
        if (!isInWhiteList(host, configManager.getConfig())) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "pre-parse host:" + host + " is not in white list! request local dns");
            }
            requestInfo.setCached(true);
        }

        try {
            // execute() runs the call on this thread; an IOException is caught and logged, while
            // other exceptions propagate out of doWork.
            DnsResult dnsResult = (DnsResult) this.resolver.newCall(this, requestInfo, new DnsInterceptorMonitor(collector)).execute();
            if (dnsResult != null && dnsResult.getResponse() != null) {
                if (!dnsResult.getResponse().isIpsNull()) {
                    if (HttpDnsLogger.LOG_ENABLED) {
                        HttpDnsLogger.info(TAG, "pre-parse result: host=" + host + ", pre-parse succeed!");
                    }
                } else {
                    if (HttpDnsLogger.LOG_ENABLED) {
                        HttpDnsLogger.error(TAG, "pre-parse result: host=" + host + ", pre-parse failed! ips is null");
                    }
                }
            } else {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "pre-parse result: host=" + host + ", pre-parse failed! response is null");
                }
            }
        } catch (IOException e) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "pre-parse result: host=" + host + ", pre-parse ip has error!" + e.toString());
            }
            e.printStackTrace();
        }
    }

    /**
     * Synchronous lookup; every failure path (not ready, blocked, null result or response,
     * isIpsNull true, IOException) returns an empty array, never null.
     */
    @Override
    public String[] resolve(String host) {
        if (initState != DispatcherState.READY) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! for sdk is not init!");
            }
            return new String[]{};
        }
        // When an ApiInterface has been set, its synchronous hook runs with the current config
        // before each lookup.
        if (apiInterface != null) {
            apiInterface.doRequestIpsByHostSync(configManager.getConfig());
        }
        // The config refresh is triggered inline before the lookup whenever shouldUpdate reports
        // that one is due.
        if (configManager.shouldUpdate()) {
            configManager.refreshIfExpired();
        }

        if (isHostBlocked(host, null)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! for intercepted!");
            }
            return new String[]{};
        }

        RequestInfo requestInfo = this.resolver.buildRequest(host);
        if (!isInWhiteList(host, configManager.getConfig())) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "host:" + host + " is not in white list! request local dns");
            }
            requestInfo.setCached(true);
        }

        try {
            DnsResult dnsResult = (DnsResult) this.resolver.newCall(this, requestInfo, new DnsInterceptorMonitor(collector)).execute();
            if (dnsResult != null && dnsResult.getResponse() != null) {
                // Only a response whose isIpsNull is false returns its IPs; the other outcomes
                // fall through to the empty array at the end.
                if (!dnsResult.getResponse().isIpsNull()) {
                    if (HttpDnsLogger.LOG_ENABLED) {
                        HttpDnsLogger.info(TAG, "dns result: host=" + host + ", request dns succeed!");
                    }
                    return dnsResult.getResponse().getIps();
                } else {
                    if (HttpDnsLogger.LOG_ENABLED) {
                        HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! ips is null");
                    }
                }
            } else {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! response is null");
                }
            }
        } catch (IOException e) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request ip has error!" + e.toString());
            }
        }

        return new String[]{};
    }

    /**
     * Runs four checks in order and stops at the first hit: service forbidden (code 1), invalid
     * host (3), IP literal (3), then the degradation filter (4). Each hit notifies the callback
     * when one is given and returns true. For example, an IP literal that passes isValidHost stops
     * at the third check with "host is ip!". getConfig() is dereferenced unchecked, so it must be
     * non-null here.
     */
    private boolean isHostBlocked(String host, Callback callback) {
        // 判断HttpDns服务是否被禁掉
        if (configManager.getConfig().isForbiden()) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "sdk is forbidden!");
            }
            if (callback != null) {
                callback.failed(1, "sdk is forbidden!");
            }
            return true;
        }

        if (!IpUtils.isValidHost(host)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "host is invalid! host:" + host);
            }
            if (callback != null) {
                callback.failed(3, "host is unavailable!");
            }
            return true;
        }


        if (IpUtils.isIpAddress(host)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "host is ip:" + host);
            }
            if (callback != null) {
                callback.failed(3, "host is ip!");
            }
            return true;
        }

        // The degradation filter is optional; with none set, no host is degraded.
        if (degradationFilter != null && degradationFilter.shouldDegradeHttpDNS(host)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "degrade deal host: " + host);
            }
            if (callback != null) {
                callback.failed(4, "host is Degraded!");
            }
            return true;
        }
        return false;
    }

    /**
     * Asynchronous lookup that reports through the callback; a null callback makes it return after
     * logging. Codes the caller can receive: 0 not ready, 1, 3 or 4 from isHostBlocked, 5 for an
     * empty IP array, and 6 for a call failure or a missing response.
     */
    @Override
    public void resolveAsync(final String host, final Callback callback) {
        if (callback == null) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! for callback is null!");
            }
            return;
        }

        if (initState != DispatcherState.READY) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! for sdk is not init!");
            }
            callback.failed(0, "sdk has not init completely! host=" + host);
            return;
        }
        if (apiInterface != null) {
            apiInterface.doRequstIpsByHostAsyc(configManager.getConfig());
        }

        if (configManager.shouldUpdate()) {
            configManager.refreshIfExpired();
        } else {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.info(TAG, "config has updated!");
            }
        }

        if (isHostBlocked(host, callback)) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! for intercepted!");
            }
            return;
        }
        RequestInfo requestInfo = this.resolver.buildRequest(host);
        if (!isInWhiteList(host, configManager.getConfig())) {
            if (HttpDnsLogger.LOG_ENABLED) {
                HttpDnsLogger.error(TAG, "host:" + host + " is not in white list! request local dns");
            }
            requestInfo.setCached(true);
        }
        // The call is queued rather than executed here; the inner failure code and message are
        // only logged, and the caller always receives code 6 in that case.
        this.resolver.newCall(this, requestInfo, new DnsInterceptorMonitor(collector)).enqueue(new ResultCallback<DnsResult>() {
            @Override
            public void failed(int code, String msg) {
                if (HttpDnsLogger.LOG_ENABLED) {
                    HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! code:" + code + ", msg:" + msg);
                }
                callback.failed(6, "dns failed! host:" + host);
            }

            @Override
            public void onSuccess(DnsResult ips) {
                if (ips != null && ips.getResponse() != null) {
                    String[] ipArray = ips.getResponse().getIps();
                    // Success is judged by array length here; getIps() is dereferenced without a
                    // null check, so a non-null response is expected to carry a non-null array.
                    if (ipArray.length > 0) {
                        if (HttpDnsLogger.LOG_ENABLED) {
                            HttpDnsLogger.info(TAG, "dns result: host=" + host + ", request dns succeed!");
                        }
                        callback.succeed(ipArray);
                    } else {
                        if (HttpDnsLogger.LOG_ENABLED) {
                            HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! ips is null");
                        }
                        callback.failed(5, "dns failed! host:" + host);
                    }
                } else {
                    if (HttpDnsLogger.LOG_ENABLED) {
                        HttpDnsLogger.error(TAG, "dns result: host=" + host + ", request dns failed! response is null");
                    }
                    callback.failed(6, "dns failed! host:" + host);
                }
            }
        });
    }

    @Override
    public void setDegradationFilter(DegradationFilter degradationFilter) {
        this.degradationFilter = degradationFilter;
    }

    @Override
    public void updateOptions(ConfigOptions configOptions) {
        // Replaces the shared static options and reapplies the strict sensitive mode at once;
        // configOptions must be non-null, and appContext is still null if init never received a
        // context.
        this.configOptions = configOptions;
        NetworkUtils.updateSensitiveMode(appContext, configOptions.isSensitiveStrict());
    }

    /**
     * 加入任务列表
     *
     * @param e 待执行的任务
     */
    @Override
    public synchronized void enqueue(NamedRunnable e) {
        //如果正在运行的任务数量小于最大并发任务数，则将任务加入运行列表并执行
        if (runningQueue.size() < maxConcurrent) {
            // Both branches run under the instance lock shared with onTaskFinished; a task that
            // goes to pendingQueue waits there until a finishing task frees a slot.
            runningQueue.add(e);
            executor.execute(e);
        } else {
            //否则加入pending列表
            pendingQueue.add(e);
        }
    }

    @Override
    public DnsCacheRepository getEngine() {
        return this.engine;
    }

    /**
     * 调用结束
     *
     * @param call 已结束的任务
     */
    @Override
    public synchronized void onTaskFinished(NamedRunnable call) {
        //将该任务从运行列表删除
        runningQueue.remove(call);
        //如果目前运行的任务数量不小于最大并发数
        if (runningQueue.size() >= maxConcurrent) {
            // If call was never in runningQueue, remove changes nothing and the count stays the
            // same, so this check can still find the cap reached.
            return;
        }
        //如果pending列表为空，不处理
        if (pendingQueue.isEmpty()) {
            return;
        }

        // Moves pending tasks to running in FIFO order until the cap is reached or pendingQueue
        // empties. Example with maxConcurrent 64: there are 64 running and 3 pending, and one
        // finishes, leaving 63. The first pending task starts, bringing the count back to 64, and
        // the loop returns with 2 still pending.
        for (Iterator<NamedRunnable> i = pendingQueue.iterator(); i.hasNext(); ) {
            //从pending列表中拿到任务并添加到运行列表中
            NamedRunnable cacheCall = i.next();
            //将任务从pending列表中删除
            i.remove();
            runningQueue.add(cacheCall);
            //执行任务
            executor.execute(cacheCall);

            if (runningQueue.size() >= maxConcurrent) {
                return;
            }
        }
    }

    /**
     * Has no effect; the call argument is ignored.
     */
    @Override
    public void setConfigListener(AbstractCall call) {

    }

    @Override
    public DnsRuntimeInfo getStorage() {
        return storage;
    }

    @Override
    public Resolver getResolver() {
        return this.resolver;
    }

    @Override
    public BaseCollector getCollector() {
        return this.collector;
    }

    @Override
    public void setApiInterface(ApiInterface apiInterface) {
        // The interface is stored only while HttpDnsLogger.LOG_ENABLED is true; otherwise nothing
        // is stored and resolve and resolveAsync skip the hook.
        if (!HttpDnsLogger.LOG_ENABLED) {
            return;
        }
        this.apiInterface = apiInterface;
    }

    /**
     * An empty whitelist matches nothing, and getWhiteList must not return null. A non-empty entry
     * matches when, trimmed, it equals host, or when host matches it as a regular expression. An
     * entry starting with "*" gets "." prepended first, so "*.b.c" becomes the regex ".*.b.c" and
     * host "a.b.c" matches. Dots in entries act as regex wildcards.
     */
    private boolean isInWhiteList(String host, Config config) {
        List<String> whiteDomainList = config.getWhiteList();
        if (whiteDomainList.isEmpty()) {
            return false;
        }
        for (String whiteDomain : whiteDomainList) {
            if (!TextUtils.isEmpty(whiteDomain)) {
                if (whiteDomain.startsWith("*")) {
                    whiteDomain = "." + whiteDomain;
                }
                if (whiteDomain.trim().equals(host) || host.matches(whiteDomain)) {
                    return true;
                }
            }
        }
        return false;
    }
}
