package com.vivo.upgradelibrary.common.modulebridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.modulebridge.bridge.ErrorBridge;
import com.vivo.upgradelibrary.common.utils.FormatUtils;

/**
 * Tells the user about a failed user query or upgrade with a toast, while toasts are enabled.
 */
public final class UpgradeNotifier implements ErrorBridge {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void notify(final Context context, int messageId) {
        if (context == null || !UpgradeModleBuilder.issToastEnabled()) {
            return;
        }
        final String text = FormatUtils.getString(messageId);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void reportError(Context context, int messageId) {
        notify(context, messageId);
    }
}
