package com.vivo.v5.extension.freescroll;

import android.view.View;

import com.vivo.v5.compat.IWebViewProxy;

public final class FreeScrollHandlerFactory {
    private FreeScrollHandlerFactory() {
    }

    public static FreeScrollHandler create(View view, IWebViewProxy proxy) {
        return new FreeScrollHandler(view);
    }
}
