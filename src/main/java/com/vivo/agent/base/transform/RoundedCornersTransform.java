package com.vivo.agent.base.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Rounds all four corners (radius in dp, 8 by default); with a crop size the picture is first
 * centre-cropped to it.
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private final float radiusPx;
    private final int cropWidth;
    private final int cropHeight;

    public RoundedCornersTransform(Context context) {
        this(context, 8);
    }

    public RoundedCornersTransform(Context context, int radiusDp) {
        this(context, radiusDp, 0, 0);
    }

    public RoundedCornersTransform(Context context, int radiusDp, int cropWidth, int cropHeight) {
        super(context);
        this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        if (cropWidth > 0 && cropHeight > 0) {
            source = TransformationUtils.centerCrop(pool.get(cropWidth, cropHeight, Bitmap.Config.ARGB_8888),
                    toTransform, cropWidth, cropHeight);
        }
        return ShapeDrawing.roundRect(pool, source, new float[]{radiusPx, radiusPx, radiusPx, radiusPx});
    }

    @Override
    public String getId() {
        return "RoundedCornersTransform" + radiusPx + "x" + cropWidth + "x" + cropHeight;
    }
}
