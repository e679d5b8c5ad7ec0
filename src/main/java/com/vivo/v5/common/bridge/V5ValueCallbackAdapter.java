/*
 * Presents a V5 ValueCallback as an android.webkit one, the reverse of the other value-callback
 * adapter, and ignores values when none was wrapped.
 */
package com.vivo.v5.common.bridge;

import android.webkit.ValueCallback;

final class V5ValueCallbackAdapter implements ValueCallback {
    final com.vivo.v5.webkit.ValueCallback callback;
    @Override
    public final void onReceiveValue(Object o) {
        if (callback != null) callback.onReceiveValue(o);
    }

    V5ValueCallbackAdapter(com.vivo.v5.webkit.ValueCallback callback) {
        this.callback = callback;
    }
}
