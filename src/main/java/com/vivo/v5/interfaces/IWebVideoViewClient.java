package com.vivo.v5.interfaces;

/**
 * The core side of WebVideoViewClient.
 */
public interface IWebVideoViewClient {
}
