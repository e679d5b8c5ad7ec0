/*
 * Internal view of the dispatcher. DispatcherImpl passes it as `this` to resolver calls and to the
 * cache repository. It exposes the engine, resolver, collector, config updater and storage, and it
 * queues tasks through enqueue and onTaskFinished.
 */
package com.vivo.httpdns.dispatch;

import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.cache.DnsCacheRepository;
import com.vivo.httpdns.call.AbstractCall;
import com.vivo.httpdns.config.ConfigUpdater;
import com.vivo.httpdns.request.Resolver;
import com.vivo.httpdns.util.DnsRuntimeInfo;

public interface Dispatcher {

    DnsCacheRepository getEngine();

    void setConfigListener(AbstractCall call);

    void enqueue(NamedRunnable namedRunnable);

    void preParseDomains();

    void onTaskFinished(NamedRunnable namedRunnable);

    Resolver getResolver();

    BaseCollector getCollector();

    ConfigUpdater getConfigManager();

    DnsRuntimeInfo getStorage();
}
