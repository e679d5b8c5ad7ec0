package com.vivo.v5.system;

import android.content.Context;

/**
 * The platform web view that com.vivo.v5.webkit.WebView shows when the V5 core is not in use.
 */
public class V5WebView2 extends android.webkit.WebView {

    public V5WebView2(Context context) {
        super(context);
    }
}
