package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the two top corners only (radius in dp).
 */
public class TopRoundedCornersTransform extends BitmapTransformation {
    private final float radiusPx;

    public TopRoundedCornersTransform(Context context, int radiusDp) {
        super(context);
        this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ShapeDrawing.roundRect(pool, toTransform, new float[]{radiusPx, radiusPx, 0, 0});
    }

    @Override
    public String getId() {
        return "TopRoundedCornersTransform" + radiusPx;
    }
}
