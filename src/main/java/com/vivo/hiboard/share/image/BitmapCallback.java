/*
 * Receives the bitmap from ImageLoader.loadBitmap on a pool thread; the bitmap may be null.
 */
package com.vivo.hiboard.share.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void notifyBitMap(Bitmap bitmap);
}
