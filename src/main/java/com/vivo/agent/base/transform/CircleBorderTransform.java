package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Cuts a picture (an avatar) to a circle with a thin light border.
 */
public class CircleBorderTransform extends BitmapTransformation {
    private final float borderPx;

    public CircleBorderTransform(Context context) {
        super(context);
        this.borderPx = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ShapeDrawing.circle(pool, toTransform, borderPx, Color.argb(0x1A, 0, 0, 0));
    }

    @Override
    public String getId() {
        return "CircleBorderTransform";
    }
}
