package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Cuts a picture to a circle with a ring of the given width (px) and colour resource.
 */
public class CircleStrokeTransform extends BitmapTransformation {
    private final int strokeWidth;
    private final int strokeColor;

    public CircleStrokeTransform(Context context, int strokeWidth, int strokeColorResId) {
        super(context);
        this.strokeWidth = strokeWidth;
        this.strokeColor = context.getResources().getColor(strokeColorResId, null);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ShapeDrawing.circle(pool, toTransform, strokeWidth, strokeColor);
    }

    @Override
    public String getId() {
        return "CircleStrokeTransform" + strokeWidth + "x" + strokeColor;
    }
}
