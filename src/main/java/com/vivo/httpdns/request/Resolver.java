package com.vivo.httpdns.request;

import com.vivo.httpdns.call.AbstractCall;
import com.vivo.httpdns.call.HttpCall;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.dispatch.Dispatcher;
import com.vivo.httpdns.monitor.listener.ChainListener;
import com.vivo.httpdns.params.CommonParams;

/**
 * Builds the SDK's requests and the calls that run them against the config's servers.
 */
public class Resolver {
    private final Config config;
    private final CommonParams params;

    public Resolver(Config config, CommonParams params) {
        this.config = config;
        this.params = params;
    }

    public RequestInfo buildRequest(String host) {
        return new RequestInfo(host, false);
    }

    public RequestInfo createRequestInfo() {
        return new RequestInfo(null, true);
    }

    public AbstractCall newCall(Dispatcher dispatcher, RequestInfo request, ChainListener listener) {
        return new HttpCall(dispatcher, config, params, request, listener);
    }
}
