/*
 * Shows a text tab that animates between two looks. Unselected, the text sits at normalSize in the
 * normal color; selected, it is scaled up to selectSize in the selected color, with an underline
 * growing from the left edge. setSelected starts one of two ValueAnimators whose shared progress,
 * 0 to 1, drives color blending, view scale and width in applyProgress, and the underline length
 * in onDraw. Each animator's start listener cancels the other and seeks to the current progress,
 * so reversing midway continues smoothly. measureTextWidths records the text width at both sizes
 * whenever the text or a size changes.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

/**
 * 下划线文字tab
 */
public class ButtomLineTextTab extends TextView {
    /**
     * 动画曲线
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.36f, 0.3f, 0.1f, 1f);

    /**
     * 普通文字大小
     */
    private float normalSize;
    /**
     * 选中文字大小
     */
    private float selectSize;
    /**
     * View scale for the current progress: 1 when normal, selectSize / normalSize when fully
     * selected.
     */
    private float scale;
    float currentWidth;//缩放后的宽度
    private float density;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    float selectedTextWidth; //选择时宽度
    float normalTextWidth;   //非选择时宽度
    private float progress = 0.0f;
    private int normalColor;
    private int selectedColor;
    /**
     * 画线的画笔
     */
    private Paint linePaint;
    private int lineOffsetY = 0;  //下划线偏移
    private int currentColor; //该颜色为当前颜色，是progress绑定的颜色
    private int lineColor = 0xff579cf8;

    public ButtomLineTextTab(Context context) {
        super(context);
        // The paint must exist before init, which sets its stroke width and color.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }
    //绑定颜色
    public void setColors(ColorStateList colors) {
        // Falls back to the current text color when the list has no entry for a state.
        normalColor = colors.getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        selectedColor = colors.getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());
        currentColor = normalColor;
        invalidate();
    }

    public float getNormalSize() {
        return normalSize;
    }

    public void setNormalSize(float normalSize) {
        this.normalSize = normalSize;
        measureTextWidths();
    }

    public float getSelectSize() {
        return selectSize;
    }

    public void setSelectSize(float selectSize) {
        this.selectSize = selectSize;
        measureTextWidths();
    }

    public void setLineStrokeWidth(float lineStrokeWidth) {
        linePaint.setStrokeWidth(lineStrokeWidth);
        invalidate();
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
        invalidate();
    }

    public int getLineOffsetY() {
        return lineOffsetY;
    }

    public void setLineOffsetY(int lineOffsetY) {
        this.lineOffsetY = lineOffsetY;
        invalidate();
    }

    private void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        density = dm.density;
        // Defaults are 18 dp and 25 dp, so the fully selected scale is 25 / 18, about 1.39.
        normalSize = 18*density;
        selectSize = 25*density;
        linePaint.setStrokeWidth(7*density);
        linePaint.setColor(lineColor);
        normalColor = getTextColors().getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        selectedColor = getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());
        currentColor = normalColor;

        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            showAnimator.setDuration(300);
            showAnimator.setInterpolator(interpolator);
            showAnimator.addUpdateListener(showUpdateListener);
            showAnimator.addListener(showStartListener);
        }

        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            hideAnimator.setDuration(300);
            hideAnimator.setInterpolator(interpolator);
            hideAnimator.addUpdateListener(hideUpdateListener);
            hideAnimator.addListener(hideStartListener);
        }
        // Measured last, once both sizes are set.
        measureTextWidths();
    }

    private ValueAnimator.AnimatorUpdateListener showUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (float) animation.getAnimatedValue();
            applyProgress();
        }
    };
    private ValueAnimator.AnimatorUpdateListener hideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (float) animation.getAnimatedValue();
            applyProgress();
        }
    };
    //开始运动时需要设置progress，防止两个动画交错
    private Animator.AnimatorListener showStartListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            // Example: after a hide stopped at progress 0.3, the show resumes at fraction 0.3
            // instead of restarting from 0.
            showAnimator.setCurrentFraction(progress);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private Animator.AnimatorListener hideStartListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            // Hide runs from 1 to 0, so fraction 1 - progress gives back the current value:
            // progress 0.7 seeks to fraction 0.3.
            hideAnimator.setCurrentFraction(1 - progress);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void applyProgress() {
        currentColor = blendColor(progress, normalColor, selectedColor); //根据进度动态改变颜色
        // The text is drawn at normalSize and enlarged by this view scale; with 18 and 25 dp,
        // progress 0.5 gives 1 + 0.5 * 7 / 18, about 1.19.
        scale = 1 + progress * ((selectSize - normalSize) / normalSize); //根据进度变化大小
        setPivotX(0);
        // The pivot is on the left edge at the baseline, so the text grows rightward and upward
        // while staying on its line.
        setPivotY(getBaseline());
        setScaleX(scale);
        setScaleY(scale);
        // Width moves linearly between the two measured widths, so the layout follows the tab as
        // it grows.
        currentWidth=normalTextWidth+progress*(selectedTextWidth-normalTextWidth);
        setWidth((int) currentWidth); //设置宽度，以随时调整线长
        requestLayout(); //调用setWidth需要调用layout
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn here rather than by super.onDraw, so only currentColor decides its
        // color.
        getPaint().setColor(currentColor);
        // The underline is drawn first, under the text, from x = 0 to selectedTextWidth *
        // progress: it is absent when unselected and spans the full selected text width at
        // progress 1.
        canvas.drawLine(0, getBaseline() + lineOffsetY, selectedTextWidth*progress, getBaseline() + lineOffsetY, linePaint);
        canvas.drawText(getText(), 0, getText().length(), 0, getBaseline(), getPaint());
    }

    @Override
    public void setSelected(boolean selected) {
        // Runs before super.setSelected so isSelected() still gives the old state; the animate
        // methods use it to skip a call that does not change selection.
        if (selected) {
            animateToSelected();
        } else {
            animateToNormal();
        }
        super.setSelected(selected);
    }

    private void animateToSelected() {
        if (isSelected()) {
            return;
        }
        showAnimator.start();
    }

    private void animateToNormal() {
        if (!isSelected()) {
            return;
        }
        hideAnimator.start();
    }

    /**
     * 颜色渐变算法
     */
    private int blendColor(float radio, int startValue, int endValue) {
        // Clamps the ratio to 0..1, then blends alpha, red, green and blue separately. Example:
        // 0xff000000 to 0xffffffff at 0.5 gives each color channel 127.5, rounded to 128, so
        // 0xff808080.
        if (radio < 0) {
            radio = 0;
        }
        if (radio > 1) {
            radio = 1;
        }
        float r1 = Math.round((startValue >> 16) & 0xff), g1 = Math.round((startValue >> 8) & 0xff), b1 = Math.round(startValue & 0xff), a1 = Math.round((startValue >> 24) & 0xff);
        float r2 = Math.round((endValue >> 16) & 0xff), g2 = Math.round((endValue >> 8) & 0xff), b2 = Math.round(endValue & 0xff), a2 = Math.round((endValue >> 24) & 0xff);
        r1 = r1 + ((r2 - r1) * radio);
        g1 = g1 + ((g2 - g1) * radio);
        b1 = b1 + ((b2 - b1) * radio);
        a1 = a1 + ((a2 - a1) * radio);
        return Math.round(a1) << 24 | Math.round(r1) << 16 | Math.round(g1) << 8 | Math.round(b1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text changes both measured widths, so they are recomputed.
        measureTextWidths();
    }
    //计算选中与非选中时的文字宽度，并更新控件宽度
    private void measureTextWidths() {
        // Measuring at normalSize last leaves the paint at that size, which onDraw then uses for
        // the text.
        getPaint().setTextSize(selectSize);
        selectedTextWidth = getPaint().measureText(getText().toString());
        getPaint().setTextSize(normalSize);
        normalTextWidth = getPaint().measureText(getText().toString());
        // The width snaps to the measured width of the current state; applyProgress adjusts it
        // while animating.
        setWidth((int) (isSelected()?selectedTextWidth:normalTextWidth));
        requestLayout(); //调用setWidth需要调用layout
    }
}
