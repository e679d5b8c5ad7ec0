/*
 * Draws a button as a rounded outline, plus an optional filled rounded rectangle, in place of the
 * system background, and animates it on touch. A single progress value from 0 to 1 drives both the
 * outline width, from lineMaxWidth down to lineMinWidth, and the view scale, from 1 down to
 * scaleFactor. expand moves it toward 1 on touch down and collapse toward 0 on up or cancel, each
 * starting from the current progress so reversing midway has no jump. onLayout sets the corner
 * radius and scaleFactor from the current size, and onDraw paints the shapes before the text.
 */
package com.vivo.vivowidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import java.lang.reflect.Method;

/**
 * 自定义圆角按钮
 */
public class AnimRoundRectButton extends Button {
    private boolean romSupportsAnim=true; //rom是否支持动画
    private boolean showLineBg=true;
    private boolean showRoundRectBg=false;
    private float cornerRadius;//圆角半径
    private float scale=1f;
    private int bgLineColor=0xff579cf8;
    private int bgColor=0x0a000000;
    /**
     * Outline widths in pixels from 3 dp and 2 dp: at density 3 the line goes from 9 px at rest to
     * 6 px fully pressed.
     */
    private float lineMaxWidth;
    private float currentLineWidth;
    private float lineMinWidth;

    private float density;
    /**
     * Starts true and has no setter in this class, so an enabled button animates whatever the ROM
     * check finds.
     */
    private boolean allowAnim = true;//是否一直开启动画

    /**
     * Both animators feed the same listener, so whichever ran last decides progress; expand and
     * collapse each cancel the other before starting.
     */
    private ValueAnimator showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    private ValueAnimator hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
    /**
     * 动画曲线
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float progress = 0.0f; //0-1 动画进度
    /**
     * Scale reached at full progress; onLayout sets it to 0.9 or 0.95.
     */
    private float scaleFactor = 1;

    public AnimRoundRectButton(Context context) {
        super(context);
        init();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        //检测ROM版本是否不低于13，13才支持按钮动画
        float version=13.0f;
        try {
            final String FT_BUILD_CLASS = "android.os.FtBuild";
            Class<?> cls = Class.forName(FT_BUILD_CLASS);
            Method method = cls.getMethod("getRomVersion");
            version = (float) method.invoke(null);
        } catch (Exception e) {}
        // If FtBuild or getRomVersion is unavailable, or the call fails, version stays 13 and the
        // check passes.
        romSupportsAnim=version >= 13.0f;

        DisplayMetrics dm =getContext().getResources().getDisplayMetrics();
        density=dm.density;
        lineMaxWidth=3*density;
        currentLineWidth=lineMaxWidth;
        lineMinWidth=2*density;

        paint.setColor(bgLineColor);

        showAnimator.setDuration(200);
        showAnimator.setInterpolator(interpolator);
        showAnimator.addUpdateListener(updateListener);

        hideAnimator.setDuration(250);
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.addUpdateListener(updateListener);
        // With the background removed, the shapes from onDraw are the only button surface.
        setBackground(null); //取消系统背景色绘制
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //高的50%设置为圆角
        cornerRadius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        //宽度小于一定比例，设置特定scale系数
        scaleFactor = (getWidth() - getPaddingStart() - getPaddingEnd()) < getResources().getDisplayMetrics().widthPixels *0.67f ? 0.9f : 0.95f;
    }
    /**
     * Scales the color's existing alpha instead of replacing it: 0x0a000000 at 0.3 gets alpha 10 *
     * 0.3 = 3, and the opaque line color gets alpha (int) 76.5 = 76.
     */
    private int applyAlpha(int color, float alpha) {
        int alphaBytes = (int) (Color.alpha(color) * alpha);
        color &= 0x00FFFFFF;//按位与，高8位置0
        color |= alphaBytes << 24; //按位或
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filled shape is drawn first so the outline, and then the text from super.onDraw,
        // land on top of it.
        if (showRoundRectBg) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(isEnabled() ? bgColor : applyAlpha(bgColor, 0.3f));
            canvas.drawRoundRect(getPaddingStart(), getPaddingTop(), getWidth() - getPaddingEnd(), getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, paint);
        }
        if(showLineBg) {
            //描边
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(isEnabled() ? bgLineColor : applyAlpha(bgLineColor, 0.3f));
            // A stroke is centred on the rectangle edge, so half its width falls outside the
            // padded area.
            paint.setStrokeWidth(currentLineWidth);
            canvas.drawRoundRect(getPaddingStart(), getPaddingTop(), getWidth() - getPaddingEnd(), getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, paint);
        }

        super.onDraw(canvas);
    }

    //动画进度回调
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (float) animation.getAnimatedValue();
            applyProgress();
        }
    };

    //应用动画进度
    private void applyProgress() {
        // Example with scaleFactor 0.9 at density 3 and progress 0.5: width 9 - 0.5 * 3 = 7.5 px
        // and scale 0.9 + 0.1 * 0.5 = 0.95.
        currentLineWidth=lineMaxWidth-progress*(lineMaxWidth-lineMinWidth);
        scale = scaleFactor + (1 - scaleFactor) * (1 - progress);
        // The pivot sits at the centre so the button shrinks evenly toward its middle.
        setPivotX(getWidth()/2);
        setPivotY(getHeight()/2);
        setScaleX(scale);
        setScaleY(scale);
        // A redraw is needed because the outline width is read only in onDraw.
        invalidate();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && (romSupportsAnim||allowAnim)) expand();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isEnabled() && (romSupportsAnim||allowAnim)) collapse();
                break;
        }
        return super.onTouchEvent(event);
    }
    public void expand() {
        if(hideAnimator!=null&&hideAnimator.isRunning()){
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            // showAnimator runs from 0 to 1, so seeking to fraction progress resumes at the
            // current value: a press that interrupts a collapse at 0.4 continues from 0.4.
            showAnimator.setCurrentFraction(progress);
            showAnimator.start();
        }
    }
    public void collapse() {
        if(showAnimator!=null&&showAnimator.isRunning()){
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            // hideAnimator runs from 1 to 0, so fraction 1 - progress yields the current value: at
            // progress 0.4 it seeks to 0.6, whose value is 0.4.
            hideAnimator.setCurrentFraction(1-progress);
            hideAnimator.start();
        }
    }

    public int getBgLineColor() {
        return bgLineColor;
    }

    /**
     * Each setter calls applyProgress to redraw with the new value, which also reapplies the
     * current scale and pivot.
     */
    public void setBgLineColor(int bgLineColor) {
        this.bgLineColor = bgLineColor;
        applyProgress();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        applyProgress();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setShowLineBg(boolean showLineBg) {
        this.showLineBg = showLineBg;
        applyProgress();
    }

    public void setShowRoundRectBg(boolean showRoundRectBg) {
        this.showRoundRectBg = showRoundRectBg;
        applyProgress();
    }

    public float getLineMaxWidth() {
        return lineMaxWidth;
    }

    public void setLineMaxWidth(float lineMaxWidth) {
        this.lineMaxWidth = lineMaxWidth;
        applyProgress();
    }

    public float getLineMinWidth() {
        return lineMinWidth;
    }

    public void setLineMinWidth(float lineMinWidth) {
        this.lineMinWidth = lineMinWidth;
        applyProgress();
    }
}
