package com.vivo.v5.extension.freescroll;

import android.content.Context;

import com.vivo.v5.compat.IWebViewProxy;

/**
 * Tells the web view proxy when a free-scroll drag starts and ends, as a scroll change of the
 * frame.
 */
public class ProxyExtensionListener {
    private final IWebViewProxy proxy;
    private final Context context;

    public ProxyExtensionListener(IWebViewProxy proxy, Context context) {
        this.proxy = proxy;
        this.context = context;
    }

    void onFreeScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (proxy != null) {
            proxy.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
