package com.vivo.v5.extension;

import com.vivo.v5.common.annotation.TypeBinding;
import com.vivo.v5.interfaces.IExtensionClient;

/**
 * App-side client of the extension web view, mirrored to the core as IExtensionClient.
 */
@TypeBinding(IExtensionClient.class)
public class ExtensionClient {

    public interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
