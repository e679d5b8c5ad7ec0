package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the corners by a share of the picture's shorter side (scale 0.5 makes a circle-like
 * shape).
 */
public class RatioRoundedCornersTransform extends BitmapTransformation {
    private final float scale;

    public RatioRoundedCornersTransform(Context context, float scale) {
        super(context);
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        float r = Math.min(toTransform.getWidth(), toTransform.getHeight()) * scale;
        return ShapeDrawing.roundRect(pool, toTransform, new float[]{r, r, r, r});
    }

    @Override
    public String getId() {
        return "RatioRoundedCornersTransform" + scale;
    }
}
