package com.vivo.v5.interfaces;

/**
 * The core side of ExtensionClient.
 */
public interface IExtensionClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
