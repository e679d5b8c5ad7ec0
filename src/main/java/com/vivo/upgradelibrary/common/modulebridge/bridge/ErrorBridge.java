package com.vivo.upgradelibrary.common.modulebridge.bridge;

import android.content.Context;

/**
 * Shows the user an upgrade error, by its message id.
 */
public interface ErrorBridge {
    void reportError(Context context, int messageId);
}
