/*
 * Draws a filled circle at the view's center with an arrow bitmap above it and a rotated copy
 * below it. startGuideAnimation moves the two arrows apart and back while scaling a given item
 * view. Two 750 ms animators chained together move offset from halfSpace to halfSpace + animLength
 * and back, requesting a redraw on each frame. onDraw places the circle and both arrows around the
 * centerX/centerY set in onSizeChanged.
 */
package com.vivo.agent.caption.view.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.agent.R;

public class CaptionGuideIconView extends View {
    private final Paint paint = new Paint();
    private final Bitmap arrowBitmap;
    /**
     * Half the bitmap's size, used to center the arrows horizontally and as the pivot for the 180°
     * rotation.
     */
    private final float arrowHalfWidth;
    private final float arrowHalfHeight;
    private final float radius;
    private final Matrix matrix = new Matrix();
    private final int halfSpace;
    private final int animLength;
    /**
     * Number of completed backward passes; the chain stops when it reaches 3.
     */
    private int animCount = 0;
    private float centerX;
    private float centerY;
    /**
     * Distance from the center to each arrow's inner edge; it starts at halfSpace and grows by up
     * to animLength during the animation.
     */
    private float offset;

    public CaptionGuideIconView(Context context) {
        this(context, null);
    }

    public CaptionGuideIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionGuideIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.os_11_common_blue));
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_subtitle_guide_arrow);
        arrowHalfWidth = arrowBitmap.getWidth() * 0.5f;
        arrowHalfHeight = arrowBitmap.getHeight() * 0.5f;
        radius = getResources().getDimensionPixelSize(R.dimen.caption_guide_item_size) * 0.5f;
        halfSpace = getResources().getDimensionPixelSize(R.dimen.caption_guide_item_half_space);
        animLength = getResources().getDimensionPixelSize(R.dimen.caption_guide_item_anim_length);
        offset = halfSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
        matrix.reset();
        // Puts the upper arrow's bottom edge offset pixels above the center.
        matrix.setTranslate(centerX - arrowHalfWidth, centerY - arrowBitmap.getHeight() - offset);
        canvas.drawBitmap(arrowBitmap, matrix, paint);

        matrix.reset();
        matrix.setTranslate(centerX - arrowHalfWidth, centerY  + offset);
        // preRotate applies the rotation before the translation, so the lower arrow turns about
        // its own center, points the other way, and its top edge stays offset pixels below the
        // center.
        matrix.preRotate(180.0f, arrowHalfWidth, arrowHalfHeight);
        canvas.drawBitmap(arrowBitmap, matrix, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (centerX != w || centerY != h) {
            // The center is half the new size, for example (200, 150) for a 400×300 view.
            centerX = w * 0.5f;
            centerY = h * 0.5f;
        }
    }

    public void startGuideAnimation(View itemView) {
        // Each call resets the count and builds new animators. Trace: forward, backward (count 1),
        // forward, backward (2), forward, backward (3, stop), which is three cycles lasting 4.5 s
        // in total.
        animCount = 0;
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        ValueAnimator forwardAnim = ObjectAnimator.ofFloat(0.0f, 1.0f);
        forwardAnim.setDuration(750);
        forwardAnim.setInterpolator(interpolator);
        forwardAnim.addUpdateListener(animation -> applyForwardFrame(itemView, animation));

        ValueAnimator backwardAnim = ObjectAnimator.ofFloat(1.0f, 0.0f);
        backwardAnim.setDuration(750);
        backwardAnim.setInterpolator(interpolator);
        backwardAnim.addUpdateListener(animation -> applyBackwardFrame(itemView, animation));

        forwardAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                backwardAnim.start();
            }
        });

        backwardAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animCount++;
                if (animCount < 3) {
                    forwardAnim.start();
                }
            }
        });

        forwardAnim.start();
    }

    private void applyForwardFrame(View itemView, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // For example, a value of 0.5 gives offset = halfSpace + animLength / 2 and an item scale
        // of 1.075; at 1.0 the scale peaks at 1.15.
        offset = halfSpace + animLength * value;
        if (itemView != null) {
            itemView.setScaleX(1.0f + value * 0.15f);
            itemView.setScaleY(1.0f + value * 0.15f);
        }
        // Requests an onDraw that uses the new offset.
        postInvalidate();
    }

    private void applyBackwardFrame(View itemView, ValueAnimator animation) {
        // Uses the same math as the forward frame; the animator's value running from 1 to 0
        // reverses the motion and the scaling.
        float value = (float) animation.getAnimatedValue();
        offset = halfSpace + animLength * value;
        if (itemView != null) {
            itemView.setScaleX(1.0f + value * 0.15f);
            itemView.setScaleY(1.0f + value * 0.15f);
        }
        postInvalidate();
    }

}
