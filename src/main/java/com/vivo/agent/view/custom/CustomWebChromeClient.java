package com.vivo.agent.view.custom;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the in-app WebViews; the platform defaults serve them.
 */
public class CustomWebChromeClient extends WebChromeClient {
}
