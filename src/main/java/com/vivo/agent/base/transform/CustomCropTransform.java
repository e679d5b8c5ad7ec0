package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the picture to the target's aspect ratio, keeping its start side (left, or right in
 * right-to-left layouts).
 */
public class CustomCropTransform extends BitmapTransformation {
    private final boolean rtl;

    public CustomCropTransform(Context context, boolean rtl) {
        super(context);
        this.rtl = rtl;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (outWidth <= 0 || outHeight <= 0) {
            return toTransform;
        }
        int srcW = toTransform.getWidth();
        int srcH = toTransform.getHeight();
        float targetRatio = (float) outWidth / outHeight;
        int cropW = srcW;
        int cropH = srcH;
        if ((float) srcW / srcH > targetRatio) {
            cropW = Math.round(srcH * targetRatio);
        } else {
            cropH = Math.round(srcW / targetRatio);
        }
        int x = rtl ? srcW - cropW : 0;
        return Bitmap.createBitmap(toTransform, x, 0, cropW, cropH);
    }

    @Override
    public String getId() {
        return "CustomCropTransform" + rtl;
    }
}
