package com.vivo.speechsdk.module.api.net;

import android.net.Uri;

/**
 * Tells whether a pooled connection made for oldUri may serve newUri.
 */
public interface IConnectionPolicy {

    boolean isAvailable(Uri newUri, Uri oldUri);
}
