package com.vivo.agent.view.custom;

import com.vivo.v5.webkit.WebChromeClient;

/**
 * Chrome client of the in-app WebViews; the defaults serve them.
 */
public class CustomWebChromeClient extends WebChromeClient {
}
