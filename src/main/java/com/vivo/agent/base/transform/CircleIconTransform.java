package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Cuts an app icon to a circle.
 */
public class CircleIconTransform extends BitmapTransformation {
    public CircleIconTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ShapeDrawing.circle(pool, toTransform, 0, 0);
    }

    @Override
    public String getId() {
        return "CircleIconTransform";
    }
}
