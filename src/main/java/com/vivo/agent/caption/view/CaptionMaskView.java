/*
 * Draws a rounded border around its bounds, plus, when the mask is on, a filled rounded rectangle
 * under that border. The border rectangle is inset by half the stroke width, because a stroke is
 * centred on its path. With a 4 px stroke the path runs from 2 to width minus 2, so the stroke
 * covers 0 to width. The size used for drawing comes from `onSizeChanged` and stays 0 until the
 * first layout. Turning the mask on gives a short vibration and redraws through `postInvalidate`.
 */
package com.vivo.agent.caption.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.agent.R;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppLaunchUtil2;

/**
 * Rounded border around the caption panel, optionally filled with a translucent mask.
 */
public class CaptionMaskView extends View {

    private int viewWidth;
    private int viewHeight;
    private boolean maskVisible = false;
    private final int cornerRadius = AppLauncher.dpToPx(14.0F);
    private final int strokeWidth;
    private final float halfStroke;
    private final Paint strokePaint;
    private final Paint fillPaint;

    public CaptionMaskView(@NonNull Context context) {
        this(context, null);
    }

    public CaptionMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionMaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.caption_float_stroke_width);
        halfStroke = strokeWidth * 0.5f;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(getResources().getColor(R.color.os_11_common_blue));
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.os_11_common_blue_30p));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Acts only when the state changes, so repeated calls with true do not vibrate again.
     */
    void setMaskVisible(boolean visible) {
        if (maskVisible != visible) {
            maskVisible = visible;
            if (maskVisible) {
                AppLaunchUtil2.vibrateShort(getContext().getApplicationContext());
            }
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is drawn first and covers the full bounds, so the border is painted on top of
        // it.
        if (maskVisible) {
            canvas.drawRoundRect(0, 0, viewWidth, viewHeight, cornerRadius, cornerRadius, fillPaint);
        }
        canvas.drawRoundRect(halfStroke, halfStroke, viewWidth - halfStroke,
                viewHeight - halfStroke, cornerRadius, cornerRadius, strokePaint);
    }
}
