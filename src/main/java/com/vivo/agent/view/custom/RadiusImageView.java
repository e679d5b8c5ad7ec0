/*
 * Image view that rounds its edges by clipping to a view outline rather than by painting. The
 * constructors that take an AttributeSet read a corner radius (default 10dp) and a corner
 * position, then pass the radius to setRadius. setRadius installs an outline provider that builds
 * the rounded rectangle from the view's current size each time the outline is requested, and it
 * turns clipping on only for a positive radius. Position 0 and any value above 4 round all four
 * corners, while positions 1 to 4 each round one side's pair of corners. The one-argument
 * constructor skips attribute loading and installs no outline.
 */
package com.vivo.agent.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.DensityUtils;

public class RadiusImageView extends AppCompatImageView {
    private float radius;
    private float[] radii;
    private Paint paint;
    private int cornerPosition = 0;

    public RadiusImageView(Context context) {
        super(context);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * Reads attributes with Resources.obtainAttributes, so values come only from attrs and not
     * from the theme or defStyleAttr. Index 1 holds the radius and index 0 the corner position,
     * following the order of the RadiusImageView styleable array.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Resources resources = getResources();
        TypedArray typedArray = resources.obtainAttributes(attrs, R.styleable.RadiusImageView);
        radius = typedArray.getDimension(1, DensityUtils.dpToPx(context, 10.0F));
        cornerPosition = typedArray.getInteger(0, 0);
        if (radius > 0) {
            if (cornerPosition == 1) {
                radii = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
            } else if (cornerPosition == 2) {
                radii = new float[] {radius, radius, 0, 0, 0, 0, radius, radius};
            } else if (cornerPosition == 3) {
                radii = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
            } else if (cornerPosition == 4){
                radii = new float[] {0, 0, radius, radius, radius, radius, 0, 0};
            } else {
                radii = null;
            }
        }
        typedArray.recycle();
        // Passing the field back through setRadius installs the outline provider. A radius read as
        // 0 or less leaves clipping off.
        setRadius(radius);
    }

    private void setRadius(float radius) {
        this.radius = radius;
        if (supportsOutlineClipping()) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getWidth();
                    int height = view.getHeight();

                    // Before the first layout the size is 0. Returning here leaves the outline
                    // empty for that pass.
                    if (width == 0 || height == 0) {
                        return;
                    }
                    // Push the unrounded edge outside the view so only the chosen corners stay rounded
                    if (isRoundedCorners()) {
                        int x = 0;
                        int y = 0;
                        // Example with a 200x100 view and radius 20: position 4 gives the rect
                        // (-20, 0, 200, 100), so the left corners fall outside the view and only
                        // the right ones show. Position 1 moves the top edge to -20 and keeps the
                        // bottom corners. Position 2 widens the rect to 220 and keeps the left
                        // corners. Position 3 grows the height to 120 and keeps the top corners.
                        if (cornerPosition == 4) {
                            x = (int)(x - RadiusImageView.this.radius);
                        } else if (cornerPosition == 1) {
                            y = (int)(y - RadiusImageView.this.radius);
                        } else if (cornerPosition == 2) {
                            width = (int)(width + RadiusImageView.this.radius);
                        } else if (cornerPosition == 3){
                            height = (int)(height + RadiusImageView.this.radius);
                        }
                        outline.setRoundRect(x, y, width, height, RadiusImageView.this.radius);
                    } else {
                        height = Math.max(1, height);
                        if (RadiusImageView.this.radius <= 0) {
                            outline.setRect(0, 0, width, height);
                        } else {
                            outline.setRoundRect(0, 0, width, height, RadiusImageView.this.radius);
                        }
                    }
                }
            });

            // With radius 0 the outline is a plain rectangle and clipping stays off.
            setClipToOutline(radius > 0);
        }
        invalidate();
    }

    /**
     * True when a radius exists and the position is non-zero. Position 0 takes the plain
     * round-rect branch, which rounds all four corners.
     */
    public boolean isRoundedCorners() {
        return radius > 0 && cornerPosition != 0;
    }

    /**
     * Outline providers and setClipToOutline need API 21 (Lollipop). Below that level, setRadius
     * only invalidates.
     */
    public static boolean supportsOutlineClipping() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
