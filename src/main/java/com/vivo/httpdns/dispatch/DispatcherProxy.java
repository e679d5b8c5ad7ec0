/*
 * Forwards each DispatcherOps call unchanged to one DispatcherImpl that it creates. Callers that
 * get it through DispatcherHolder therefore see only the public operations, not internal ones such
 * as getEngine or enqueue. Each DispatcherProxy owns a separate DispatcherImpl, but the static
 * configOptions field is shared across them.
 */
package com.vivo.httpdns.dispatch;

import android.content.Context;

import com.vivo.httpdns.BaseCollector;
import com.vivo.httpdns.Callback;
import com.vivo.httpdns.ConfigOptions;
import com.vivo.httpdns.DegradationFilter;
import com.vivo.httpdns.test.ApiInterface;

class DispatcherProxy implements DispatcherOps {

    final DispatcherImpl dispatcher = new DispatcherImpl();

    public DispatcherProxy() {
    }

    @Override
    public boolean init(Context context, ConfigOptions configOptions) {
        return dispatcher.init(context, configOptions);
    }

    @Override
    public void setCollector(BaseCollector collector) {
        dispatcher.setCollector(collector);
    }

    @Override
    public String[] resolve(String host) {
        return dispatcher.resolve(host);
    }

    @Override
    public void resolveAsync(String host, Callback callback) {
        dispatcher.resolveAsync(host, callback);
    }

    @Override
    public void setDegradationFilter(DegradationFilter degradationFilter) {
        dispatcher.setDegradationFilter(degradationFilter);
    }

    @Override
    public void updateOptions(ConfigOptions configOptions) {
        dispatcher.updateOptions(configOptions);
    }

    @Override
    public void setApiInterface(ApiInterface apiInterface) {
        dispatcher.setApiInterface(apiInterface);
    }
}
