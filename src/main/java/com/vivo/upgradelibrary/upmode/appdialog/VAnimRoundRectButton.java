/*
 * A Button that draws its own rounded-rectangle fill and outline, and shrinks on press and grows
 * back on release. Style attributes are read once at construction and set the durations,
 * interpolators, press scale, both outline widths, the colours and the corner radius. Touch down
 * and touch up or cancel each start one of two reused ValueAnimators. Their frames are applied by
 * the two update listeners, which write the scale and animatedLineWidth, and onDraw then strokes
 * the outline at that width. Each new animation starts from the other's current values if the
 * other is still running, so an interrupted press reverses without a jump.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.moduleui.dialog.sdk.BaseSdkDialog;

/**
 * Anim Button
 */
public class VAnimRoundRectButton extends Button {
    /**
     * Both animators are created once and reconfigured on every touch. Their property names
     * scaleX, scaleY and lineWidth must match the keys the update listeners read.
     */
    private final ValueAnimator downAnimator = new ValueAnimator();
    private final ValueAnimator upAnimator = new ValueAnimator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // 动画过程中绘制的围线宽度
    float animatedLineWidth;
    // 按下动画结束时的围线宽度
    private int lineEndWidth = 3;
    // 是否显示围线
    private boolean showLineBg = true;
    // 是否显示圆角矩形区域背景
    private boolean showRoundRectBg = false;
    /**
     * Reused by onDraw below Lollipop to build the rounded rectangle as a path, so no new objects
     * are made on each frame.
     */
    private final Path roundRectPath = new Path();
    private final RectF roundRectBounds = new RectF();
    // 按钮按下缩放X比例
    private float pressScaleX;
    // 按钮按下缩放Y比例
    private float pressScaleY;

    // 圆角半径
    private int currentCornerRadius = 0;
    /**
     * Every setter keeps this equal to currentCornerRadius; onDraw reads cornerRadius.
     */
    private int cornerRadius = 0;

    // 是否使用自定义颜色
    private boolean useCustomColor = false;


    public VAnimRoundRectButton(Context context) {
        this(context, null);
    }

    public VAnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two-argument constructor supplies the library's button style attribute and default
        // style, so a button inflated from XML picks up the themed defaults.
        initAttributes(context, attrs, R.attr.vivo_upgrade_VAnimButtonStyle,
                R.style.vivo_upgrade_VAnimButton);
    }


    public VAnimRoundRectButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet, defStyleAttr, R.style.vivo_upgrade_VAnimButton);
    }


    public VAnimRoundRectButton(Context context, AttributeSet attributeSet, int defStyleAttr, int defRes) {
        super(context, attributeSet, defStyleAttr, defRes);
        initAttributes(context, attributeSet, defStyleAttr, defRes);
    }

    // 围线宽度
    private int lineWidth = 9;

    // 围线颜色
    private int bgLineColor = 0xFF579CF8;

    // 背景填充颜色
    private int bgColor = 0x0A000000;

    private int lineColor;
    private int currentBgColor;

    // 是否开启按压动画
    private boolean enableAnim = true;

    // 是否跟随系统颜色
    private boolean colorFollowSystem = false;

    // 是否跟随系统圆角
    private boolean cornerFollowSystem = false;

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        // Each attribute resolves from the XML attrs first, then the style attribute, then the
        // default style. The literal defaults below apply only when none of these sets a value.
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.vivo_upgrade_VAnimButton, defStyleAttr, defStyleRes);
        downAnimator.setDuration(localTypedArray.getInteger(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_durationDown, 200));
        upAnimator.setDuration(localTypedArray.getInteger(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_durationUp, 250));
        // The theme colour is read before the attributes so it becomes the fallback for the
        // linecolor attribute below; an explicit linecolor still wins.
        bgLineColor = BaseSdkDialog.getThemeColor();
        // Interpolators are loaded from resources only on Lollipop and later; older devices use
        // linear timing for both animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            downAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, localTypedArray.getResourceId(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_interpolatorDown, R.anim.vivo_upgrade_vigour_anim_layout_touch_down_interpolator)));
            upAnimator.setInterpolator(AnimationUtils.loadInterpolator(context, localTypedArray.getResourceId(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_interpolatorUp, R.anim.vivo_upgrade_vigour_anim_layout_touch_up_interpolator)));
        } else {
            downAnimator.setInterpolator(new LinearInterpolator());
            upAnimator.setInterpolator(new LinearInterpolator());
        }
        pressScaleX = localTypedArray.getFloat(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_scaleX, 0.95F);
        pressScaleY = localTypedArray.getFloat(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_scaleY, 0.95F);
        lineWidth = localTypedArray.getDimensionPixelSize(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_linewidth, lineWidth);
        // The outline starts at its resting width, so the first draw before any touch uses
        // lineWidth.
        animatedLineWidth = lineWidth;
        lineEndWidth = localTypedArray.getDimensionPixelSize(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_lineendwidth, lineEndWidth);
        showLineBg = localTypedArray.getBoolean(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_showlinebg, showLineBg);
        showRoundRectBg = localTypedArray.getBoolean(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_showroundrectbg, showRoundRectBg);
        currentCornerRadius = cornerRadius = localTypedArray.getDimensionPixelSize(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_cornerRadius, cornerRadius);
        lineColor = bgLineColor = localTypedArray.getColor(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_linecolor, bgLineColor);
        currentBgColor = bgColor = localTypedArray.getColor(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_bgcolor, bgColor);
        enableAnim = localTypedArray.getBoolean(R.styleable.vivo_upgrade_VAnimButton_vivo_upgrade_enableAnim, enableAnim);
        // Recycled after the last read; the TypedArray must not be used after this.
        localTypedArray.recycle();
        paint.setColor(bgLineColor);
        // Clears the platform button background so only the shapes drawn in onDraw appear behind
        // the text.
        setBackground(null);
    }


    public void enableColorFollowSystem(boolean enable) {
        colorFollowSystem = enable;
    }

    public void enableCornerFollowSystem(boolean enable) {
        cornerFollowSystem = enable;
    }


    public void enableAnim(boolean enable) {
        enableAnim = enable;
    }

    public void setUseCustomColor(boolean enable) {
        useCustomColor = enable;
    }


    // 设置按钮的圆角尺寸
    public void setCornerSize(float paramFloat) {
        if (cornerRadius != paramFloat) {
            // Fractional sizes are truncated, so 8.7 becomes 8.
            cornerRadius = (int) paramFloat;
            currentCornerRadius = cornerRadius;
            invalidate();
        }
    }

    // 获取按钮边框线颜色
    public int getBgLineColor() {
        return bgLineColor;
    }

    public void setBgLineColor(int color) {
        if (this.bgLineColor != color) {
            this.bgLineColor = color;
            // lineColor is kept equal to bgLineColor, and onDraw strokes with bgLineColor.
            lineColor = bgLineColor;
            invalidate();
        }
    }

    // 设置按钮背景填充颜色
    public void setBgColor(int color) {
        if (this.bgColor != color) {
            this.bgColor = color;
            currentBgColor = bgColor;
            invalidate();
        }
    }

    // 获取按钮背景填充颜色
    public int getBgColor() {
        return bgColor;
    }

    // 设置按钮是否包围线
    public void setShowLineBg(boolean showLineBg) {
        if (this.showLineBg != showLineBg) {
            this.showLineBg = showLineBg;
            invalidate();
        }
    }

    // 设置按钮是否显示圆角矩形区域背景
    public void setShowRoundRectBg(boolean showRoundRectBg) {
        if (this.showRoundRectBg != showRoundRectBg) {
            this.showRoundRectBg = showRoundRectBg;
            invalidate();
        }
    }

    // 返回按钮是否显示圆角矩形区域背景
    public boolean isShowRoundRectBg() {
        return showRoundRectBg;
    }

    // 获取线宽
    public int getLineWidth() {
        return lineWidth;
    }

    // 设置按钮围线的宽度
    public void setLineWidth(int width) {
        if (lineWidth != width) {
            // Only the resting width changes here. animatedLineWidth keeps its value until the
            // next touch animation writes it.
            lineWidth = width;
            invalidate();
        }
    }

    // 获取按下动画结束时的线宽
    public int getLineEndWidth() {
        return lineEndWidth;
    }

    // 设置按下动画结束时的线宽
    public void setLineEndWidth(float lineEndWidth) {
        if (this.lineEndWidth != lineEndWidth) {
            // Truncated to whole pixels, so 2.9 becomes 2; the next press animates toward the new
            // value.
            this.lineEndWidth = (int) lineEndWidth;
            invalidate();
        }
    }

    /**
     * 画布绘制
     *
     * @param paramCanvas
     */
    @Override
    protected void onDraw(Canvas paramCanvas) {
        // The outline is inset by half the resting width so a stroke centred on the edge stays
        // inside the view. For example, lineWidth 9 gives 9 >> 1 = 4, so the outline runs from 4
        // to width - 4.
        float halfLineWidth = (float) (lineWidth >> 1);
        // The fill is drawn first, so the outline and then the text from super.onDraw paint over
        // it.
        if (showRoundRectBg) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(isEnabled() ? bgColor : bgColor);
            // Canvas.drawRoundRect with four coordinates needs API 21; older versions build the
            // same shape through the reused path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                paramCanvas.drawRoundRect(0.0F, 0.0F, this.getWidth(),
                        this.getHeight(), cornerRadius,
                        cornerRadius, paint);
            } else {
                roundRectPath.reset();
                roundRectBounds.set(0.0F, 0.0F, this.getWidth(),
                        this.getHeight());
                roundRectPath.addRoundRect(roundRectBounds, cornerRadius, cornerRadius, Path.Direction.CW);
                paramCanvas.drawPath(roundRectPath, paint);
            }
        }
        if (showLineBg) {
            // Keeps the RGB part of the outline colour and rescales only its alpha. A disabled
            // button with alpha 255 gets (int)(255 * 0.3) = 76, combined as (76 << 24) | rgb.
            int rgb = 0xFFFFFF & bgLineColor;
            // 不可用时透明度降为原来的0.3
            int alpha = (int) (Color.alpha(bgLineColor) * (isEnabled() ? 1.0F : 0.3F));
            int newColor = (alpha << 24) | rgb;
            // The text colour follows the outline colour, including the reduced alpha when the
            // button is disabled.
            this.setTextColor(newColor);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke uses the animated width rather than lineWidth, so the outline thins while
            // the button is pressed.
            paint.setStrokeWidth(animatedLineWidth);
            paint.setColor(newColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                paramCanvas.drawRoundRect(halfLineWidth, halfLineWidth,
                        this.getWidth() - halfLineWidth,
                        this.getHeight() - halfLineWidth,
                        cornerRadius,
                        cornerRadius,
                        paint);
            } else {
                roundRectPath.reset();
                roundRectBounds.set(halfLineWidth, halfLineWidth,
                        this.getWidth() - halfLineWidth,
                        this.getHeight() - halfLineWidth);
                roundRectPath.addRoundRect(roundRectBounds, cornerRadius, cornerRadius, Path.Direction.CW);
                paramCanvas.drawPath(roundRectPath, paint);
            }
        }
        // The superclass draws the text last, so it sits above the fill and the outline.
        super.onDraw(paramCanvas);
    }

    /**
     * 触屏事件监听
     *
     * @param paramMotionEvent event
     */
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isEnabled() && enableAnim) {
                    // Listeners are cleared before one is added, so the reused animator has
                    // exactly one update listener per press.
                    downAnimator.removeAllUpdateListeners();
                    downAnimator.addUpdateListener(new TouchDownUpdateListener(VAnimRoundRectButton.this));
                    float scaleX = pressScaleX;
                    float scaleY = pressScaleY;
                    float lineWidthStart = lineWidth;
                    float lineWidthEnd = lineEndWidth;
                    // If the release animation is still running, the press starts from its current
                    // scale and width and cancels it, so a quick re-press shrinks from where the
                    // button is. Otherwise the press starts at full size. With the default style
                    // values, scale goes from 1.0 to 0.95 and the width from lineWidth to
                    // lineEndWidth.
                    if (upAnimator != null && upAnimator.isRunning()) {
                        scaleX = (Float) upAnimator.getAnimatedValue("scaleX");
                        scaleY = (Float) upAnimator.getAnimatedValue("scaleY");
                        lineWidthStart = (Float) upAnimator.getAnimatedValue("lineWidth");
                        upAnimator.cancel();
                    } else {
                        scaleX = 1.0F;
                        scaleY = 1.0F;
                    }
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", new float[]{scaleX, pressScaleX});
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", new float[]{scaleY, pressScaleY});
                    PropertyValuesHolder pvhLineWidth = PropertyValuesHolder.ofFloat("lineWidth", new float[]{lineWidthStart, lineWidthEnd});
                    downAnimator.setValues(pvhX, pvhY, pvhLineWidth);
                    downAnimator.start();


                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isEnabled()) {
                    if (!enableAnim) {
                        break;
                    }
                    upAnimator.removeAllUpdateListeners();
                    upAnimator.addUpdateListener(new TouchUpUpdateListener(VAnimRoundRectButton.this));
                    float scaleX = pressScaleX;
                    float scaleY = pressScaleY;
                    float lineWidthStart = lineEndWidth;
                    float lineWidthEnd = lineWidth;

                    // This mirrors the press case. A running press is cancelled and its current
                    // values become the start, so a tap shorter than the down duration grows back
                    // from, for example, 0.97 rather than 0.95. Otherwise the release starts from
                    // the full press scale and lineEndWidth.
                    if (downAnimator != null && downAnimator.isRunning()) {
                        scaleX = (Float) downAnimator.getAnimatedValue("scaleX");
                        scaleY = (Float) downAnimator.getAnimatedValue("scaleY");
                        lineWidthStart = (Float) downAnimator.getAnimatedValue("lineWidth");
                        downAnimator.cancel();
                    } else {
                        scaleX = pressScaleX;
                        scaleY = pressScaleY;
                    }

                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", new float[]{scaleX, 1.0F});
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", new float[]{scaleY, 1.0F});
                    PropertyValuesHolder pvhLineWidth = PropertyValuesHolder.ofFloat("lineWidth", new float[]{lineWidthStart, lineWidthEnd});
                    upAnimator.setValues(pvhX, pvhY, pvhLineWidth);
                    upAnimator.start();
                }
                break;
            }

        }
        // The animation code never consumes the event; the superclass still handles clicks and
        // pressed state.
        return super.onTouchEvent(paramMotionEvent);
    }

}
