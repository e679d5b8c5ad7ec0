package com.vivo.v5.interfaces;

/**
 * A web view of the V5 core.
 */
public interface IWebView {
}
