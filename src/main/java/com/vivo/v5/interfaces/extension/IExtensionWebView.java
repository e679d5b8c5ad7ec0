package com.vivo.v5.interfaces.extension;

/**
 * The core's web view extension, bound to IExtensionWebViewUser.
 */
public interface IExtensionWebView {
}
