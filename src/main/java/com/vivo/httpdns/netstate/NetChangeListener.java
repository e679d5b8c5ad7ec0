/*
 * Callback that NetStateObserver fires on network gain, loss, or a connectivity broadcast.
 */
package com.vivo.httpdns.netstate;

public interface NetChangeListener {
    void onNetworkChanged();
}
