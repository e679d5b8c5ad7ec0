/*
 * Callback contract through which the background manager hands a card's background to one view, as
 * a bitmap, a plain drawable or an animated drawable, and reports a cleared bitmap.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.background;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 卡片背景监听
 */
public interface CardBackgroundListener {
    void onBitmapChanged(Bitmap bitmap);

    void onBitmapCleared(Bitmap cachedBitmap);

    default void onDrawableChanged(Drawable drawable){

    }

    default void onDrawableChangedWithAnimation(Drawable drawable, boolean animated){

    }
}
