package com.vivo.agent.base.business.callback;

import android.graphics.Bitmap;

/**
 * Result of a bitmap download (ImageLoader.loadBitmapWithCallback).
 */
public interface BitmapLoadCallback {
    void onSuccess(Bitmap bitmap);

    void onFailed(Exception e, String url);
}
