package com.vivo.v5.interfaces.extension;

/**
 * The core web view's extension calls, reached through a proxy on the core object.
 */
public interface IExtension {
    IExtensionWebView getWebViewEx();

    IExtensionWebVideoView getWebVideoViewEx();
}
