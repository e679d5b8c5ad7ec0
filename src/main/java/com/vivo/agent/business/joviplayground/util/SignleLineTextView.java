/*
 * A TextView that can draw a moving, translucent white slanted band across its text. A repeating
 * 2-second animator drives a value from 0 to 1, turns it into sweepX and sweepY, and invalidates
 * on each frame. onDraw paints the band only while sweeping is true. startSweep and stopSweep
 * toggle that flag together with the animator, and attach, detach and the first layout pass start
 * or cancel the animator, so it runs only while the view is attached.
 */
package com.vivo.agent.business.joviplayground.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

public class SignleLineTextView extends AppCompatTextView {

    // 滑动扫光测量
    private int viewWidth = 0;
    private int viewHeight = 0;
    private RectF sweepRect;          // 滑动扫光区域
    private Paint paint;            // 画笔
    private float sweepX = 0;         // 扫光坐标x
    private float sweepY = 0;         // 扫光坐标y
    private boolean sweeping = false;   // 是否正在滑动扫光
    private ValueAnimator sweepAnimator;      // 滑动扫光动画

    public SignleLineTextView(Context context) {
        super(context);
        initSweep();
    }

    public SignleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSweep();
    }

    public SignleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSweep();
    }

    private void initSweep() {
        sweepRect = new RectF();
        paint = new Paint();
        setupAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is recorded whenever it changes, so the sweep follows the current width and
        // height.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 滑动扫光效果实现
        if(sweeping) {
            // The band is 60 px wide; its height is viewHeight plus sweepY, so it grows from h to
            // 2h over one cycle.
            sweepRect.set(sweepX, 0, sweepX + 60, sweepY + viewHeight);
            paint.setColor(Color.WHITE);
            paint.setAlpha(80);
            // The skew moves each point right by half its y coordinate, slanting the band; it
            // comes after super.onDraw, so the text itself is not skewed.
            canvas.skew(0.5f, 0); // 倾斜矩形
            canvas.drawRect(sweepRect, paint);
        }
    }

    /**
     * 配置扫光动画参数
     */
    private void setupAnimator() {
        sweepAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        sweepAnimator.setDuration(2000);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue(); // 当前动画进度值，0到1之间
                // The band travels from -0.3 to 1.2 times the width, starting and ending outside
                // the text. With a width of 200, sweepX runs from -60 to 240.
                sweepX = viewWidth * 1.5f * value - viewWidth * 0.3f;
                sweepY = viewHeight * value;
                // postInvalidate requests the redraw without needing to be on the UI thread.
                postInvalidate();
            }
        });
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so that only the first layout pass triggers it; by then viewWidth
                // and viewHeight are set, and a sweep started earlier restarts from the beginning
                // with the real sizes.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (sweeping && sweepAnimator != null) {
                    sweepAnimator.start();
                }
            }
        });
    }

    /**
     * 停止扫光效果
     */
    public void stopSweep() {
        // Acts only while sweeping; the final postInvalidate redraws the text without the band.
        if (sweeping && sweepAnimator != null) {
            sweeping = false;
            sweepAnimator.cancel();
            postInvalidate();
        }
    }

    /**
     * 开始扫光效果
     */
    public void startSweep() {
        // A second call while already sweeping does nothing, so the animation is not restarted.
        if (!sweeping && sweepAnimator != null) {
            sweeping = true;
            sweepAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sweeping && sweepAnimator != null) {
            sweepAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is cancelled here and started again on re-attach while sweeping is true.
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
    }

    private void removeAnimatorListeners() {
        if (sweepAnimator != null) {
            // Removes the update listener, after which the animator no longer moves the band or
            // triggers redraws.
            sweepAnimator.removeAllUpdateListeners();
        }
    }

}
