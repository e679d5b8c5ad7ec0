/*
 * A TextView that animates text changes one character at a time. setAnimatedText keeps the shared
 * prefix, then a ValueAnimator fades each added character in, or fades the removed tail out, while
 * onDraw paints that fading character with a separate paint whose alpha follows the animator. The
 * animator listener commits characters to the real text, and shifts the horizontal scroll so the
 * end of a line wider than viewWidth stays visible. scrollWidth records the widest extent scrolled
 * to so far, and lastText holds the last requested value.
 */
package com.vivo.agent.floatwindow.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.util.LogUtils2;

import java.lang.reflect.Method;

/**
 * 为界面提供逐字出现及消失的动效支持
 */
public class AnimTextView extends TextView {
    /**
     * Recreated for each animated change; when it repeats, one more added character is committed
     * to the text.
     */
    private ValueAnimator animator;

    private boolean animating;
    /**
     * Characters being animated: the added tail when appending, otherwise the removed tail of the
     * old text.
     */
    private char[] chars;
    /**
     * Index into chars of the next character to commit; onDraw draws chars from this index.
     */
    private int charIndex;
    private boolean appending;
    private final StringBuilder builder;
    /**
     * Null until the first non-empty setText; set to the real width in onSizeChanged.
     */
    private Integer viewWidth;
    /**
     * Separate from getPaint() so that changing its alpha for the fading character leaves the
     * committed text's colour unchanged.
     */
    private final TextPaint paint;
    private float baseline;
    private int textColor;
    private String lastText = "";
    /**
     * Widest measured text width that has been scrolled to; zero after the text is emptied.
     */
    private int scrollWidth;
    private int maxWidth;
    private FitListener fitListener;

    public AnimTextView(Context context) {
        this(context, null);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.density = getResources().getDisplayMetrics().density;
        textColor = getCurrentTextColor();
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        builder = new StringBuilder();
        // -1 means no limit has been set, so w >= maxWidth holds for any non-negative width.
        maxWidth = -1;
        fitListener = null;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // These overrides can run from the superclass constructor before paint is assigned, so a
        // null paint is skipped.
        if (paint != null) {
            refreshPaint(paint);
            if (getTextSize() != paint.getTextSize()) {
                paint.setTextSize(getTextSize());
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = getCurrentTextColor();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        textColor = getCurrentTextColor();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (paint != null) {
            refreshPaint(paint);
            if (paint.getTypeface() != tf) {
                paint.setTypeface(tf);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            // Estimates the width as screen width minus 36dp, so scrolling can be decided before
            // the first layout reports a size.
            if (viewWidth == null) {
                Context context = AgentApplication.getContext();
                viewWidth = DensityUtils.getRealScreenWidth(context) - DensityUtils.dpToPx(context, 36.0F);
            }
        } else {
            // Empty text resets the scroll position and the recorded scroll width.
            scrollWidth = 0;
            scrollTo(0, 0);
        }
        super.setText(text, type);
    }

    public void setAnimatedText(String value) {
        // Skipped when the value is already shown or was the last one requested, so repeated calls
        // don't restart the animation.
        if (TextUtils.equals(getText().toString(), value) || TextUtils.equals(lastText, value)) {
            return;
        }
        // Cancelling a running animator also fires onAnimationEnd, which commits the remaining
        // characters, so currentText must be read after this call.
        cancelAnimation();
        String currentText = getText().toString();
        int targetLength = value == null ? 0 : value.length();
        if (targetLength > 0) {
            int minLength = currentText.length();
            charIndex = 0;
            builder.setLength(0);
            int unchangedCount = Math.min(targetLength, minLength);
            // The common-length prefix is taken from the new value, so changed characters inside
            // it are replaced at once without animation. Example: "abc" to "axcde" shows "axc"
            // straight away and then animates "de".
            builder.append(value.substring(0, unchangedCount));
            String finalText;
            if (targetLength > minLength) {
                appending = true;
                chars = new char[targetLength - minLength];
                value.getChars(minLength, targetLength, chars, 0);
                finalText = builder.toString();
            } else if (targetLength < minLength) {
                appending = false;
                chars = new char[minLength - targetLength];
                currentText.getChars(targetLength, minLength, chars, 0);
                finalText = value;
            } else {
                // With equal lengths, no character is added or removed, so the value is set
                // directly.
                LogUtils2.d("AnimTextView", "length equals curLength");
                setText(value);
                scrollWidth = (int) getPaint().measureText(value, 0, value.length());
                lastText = value;
                return;
            }
            if (!TextUtils.equals(currentText, finalText)) {
                setText(finalText);
            }
            // When shrinking, the text is already cut to value; the animation only fades out the
            // removed tail, which onDraw paints after it.
            startCharAnimation();
        } else {
            setText(value);
        }
        lastText = value;
    }

    public void resetLastText() {
        lastText = "";
    }

    private void startCharAnimation() {
        final char[] chars = this.chars;
        // Alpha goes from 0 to 1 to fade a character in, or from 1 to 0 to fade the removed tail
        // out.
        animator = ObjectAnimator.ofFloat(appending ? new float[]{0f, 1f} : new float[]{1f, 0f});
        animator.setDuration(400L);
        // When appending n characters, the animator runs n cycles of 400ms. Each of the n-1
        // repeats commits one character and the end commits the last. With 3 characters, the
        // repeats add chars[0] and chars[1], and onAnimationEnd adds chars[2].
        animator.setRepeatCount(appending ? chars.length - 1 : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateAlpha(value);
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (appending) {
                    builder.append(AnimTextView.this.chars[charIndex]);
                    setText(builder.toString());
                    charIndex++;
                    int measuredWidth = (int) getPaint().measureText(builder, 0, builder.length());
                    // Scrolls only by the part of the width that goes past both the view width and
                    // the previous scroll width. Example: viewWidth 300, scrollWidth 320, measured
                    // 340 scrolls by 20.
                    if (measuredWidth > viewWidth && measuredWidth > scrollWidth) {
                        scrollBy(measuredWidth - Math.max(viewWidth, scrollWidth), 0);
                        scrollWidth = measuredWidth;
                        LogUtils2.d("AnimTextView", "onAnimationRepeat scrollby: " +
                                (int) paint.measureText(String.valueOf(AnimTextView.this.chars[charIndex])));
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (appending) {
                    // Appends everything from charIndex onward, so a cancel partway through still
                    // leaves the full target text.
                    builder.append(AnimTextView.this.chars, charIndex, AnimTextView.this.chars.length - charIndex);
                    setText(builder.toString());
                    int measuredWidth = (int) getPaint().measureText(builder, 0, builder.length());
                    if (measuredWidth > viewWidth && measuredWidth > scrollWidth) {
                        scrollBy(measuredWidth - Math.max(viewWidth, scrollWidth), 0);
                        LogUtils2.d("AnimTextView", "onAnimationEnd scrollby: " +
                                (measuredWidth - Math.max(viewWidth, scrollWidth)));
                        scrollWidth = measuredWidth;
                    }
                } else {
                    int measuredWidth = (int) getPaint().measureText(builder, 0, builder.length());
                    // After shrinking, the scroll is pulled back so the end of the shorter text
                    // lines up with the right edge, or goes back to 0 if the text now fits.
                    if (scrollWidth > viewWidth && measuredWidth < scrollWidth) {
                        scrollTo(Math.max(0, measuredWidth - viewWidth), 0);
                        LogUtils2.d("AnimTextView", "onAnimationEnd scrollby: " +
                                (scrollWidth - measuredWidth));
                        scrollWidth = measuredWidth;
                    }
                }
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private float getDistance() {
        if (paint == null) {
            return 0F;
        }
        refreshPaint(paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Offset from the vertical centre to a baseline that centres the glyph box. The midpoint
        // of top..bottom lies (bottom-top)/2 - bottom above the baseline.
        return (metrics.bottom - metrics.top) * 0.5F - metrics.bottom;
    }

    private void updateAlpha(float alpha) {
        refreshPaint(paint);
        int alphaPixel = (int) (alpha * 255);
        // Keeps the RGB of the text colour and replaces its alpha byte. Example: alpha 0.5 gives
        // 127, so the colour becomes 0x7F followed by the original RGB.
        paint.setColor((textColor & 0x00FFFFFF) | (alphaPixel << 24));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        refreshPaint(paint);
        super.onDraw(canvas);
        // The overlay is drawn only while an animation runs on non-empty text that has characters
        // to animate.
        if (!animating || TextUtils.isEmpty(getText()) || chars == null) {
            return;
        }
        CharSequence origin = getText();
        TextPaint paint = getPaint();
        float measureWidth = paint.measureText(origin, 0, origin.length());
        // The fading character is drawn right after the committed text, and only while that text
        // is narrower than the view.
        if (measureWidth < viewWidth) {
            // When appending, only the next character chars[charIndex] is drawn. When shrinking,
            // charIndex is 0, so the whole removed tail is drawn.
            canvas.drawText(chars, charIndex, appending ? 1 : chars.length, measureWidth, baseline, this.paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        if (w != oldw || h != oldh) {
            // Centres text vertically; baseline is used only by the overlay drawn in onDraw.
            baseline = h * 0.5F + getDistance();
        }
        LogUtils2.d("AnimTextView", "onSizeChanged: " + w + ", mMaxWidth: " + maxWidth);
        if (fitListener != null) {
            // Notifies the listener on every size change, not just when the fit state flips.
            fitListener.onFitChanged(w >= maxWidth);
        }
    }

    public void setMaxWidthAndListener(int maxWidth, FitListener fitListener) {
        this.maxWidth = maxWidth;
        this.fitListener = fitListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshPaint(paint);
    }

    /**
     * Invokes a method named updatePaint on Paint through reflection. Any failure, such as the
     * method not existing, is ignored and leaves the paint unchanged.
     */
    private void refreshPaint(final Paint paint) {
        if (paint == null) {
            return;
        }
        try {
            Method updatePaintMethod = Paint.class.getDeclaredMethod("updatePaint");
            updatePaintMethod.setAccessible(true);
            updatePaintMethod.invoke(paint);
        } catch (Exception e) {
            // ignore
        }
    }

    public interface FitListener {
        void onFitChanged(boolean fitParent);
    }
}
