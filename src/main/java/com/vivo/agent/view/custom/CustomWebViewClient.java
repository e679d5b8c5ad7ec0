package com.vivo.agent.view.custom;

import com.vivo.v5.webkit.WebView;
import com.vivo.v5.webkit.WebViewClient;

/**
 * Keeps page navigation inside the hosting WebView instead of handing links to a browser.
 */
public class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
