package com.vivo.agent.floatwindow.view.recognizevoiceview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The listening animation of the record button: a circle that breathes while the voice is
 * recognized. startAnimation(true) breathes faster.
 */
public class RecognizeVoiceView extends View {
    private static final long SLOW_PERIOD = 1200L;
    private static final long FAST_PERIOD = 600L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float level;

    public RecognizeVoiceView(Context context) {
        this(context, null);
    }

    public RecognizeVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognizeVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#4A7BF7"));
    }

    public void startAnimation(boolean fast) {
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(fast ? FAST_PERIOD : SLOW_PERIOD);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            level = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        level = 0f;
        invalidate();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha((int) (96 + 159 * level));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * (0.7f + 0.3f * level), paint);
    }
}
