/*
 * Wraps an android.webkit ValueCallback so it can be passed where the V5 ValueCallback is
 * expected, and drops values when the wrapped callback is null.
 */
package com.vivo.v5.common.bridge;

import com.vivo.v5.webkit.ValueCallback;

final class AndroidValueCallbackAdapter implements ValueCallback {
    final android.webkit.ValueCallback callback;
    @Override
    public final void onReceiveValue(Object o) {
        if (callback != null)
            callback.onReceiveValue(o);
    }

    AndroidValueCallbackAdapter(android.webkit.ValueCallback callback) {
        this.callback = callback;
    }
}
