package com.vivo.agent.base.view;

import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.R;

import java.util.Arrays;

/**
 * Auto-sizes a text view's text where the platform can't: reads the autoSize* attributes, and
 * picks the largest allowed size (preset sizes, or min to max in steps) at which the text fits
 * the view's bounds. Sizes are kept in pixels.
 */
class AutoSizeTextHelper {
    private static final int DEFAULT_MIN_SP = 12;
    private static final int DEFAULT_MAX_SP = 112;

    private final TextView textView;
    private int autoSizeTextType = TextView.AUTO_SIZE_TEXT_TYPE_NONE;
    private int minTextSize = -1;
    private int maxTextSize = -1;
    private int stepGranularity = -1;
    private int[] availableSizes = new int[0];

    AutoSizeTextHelper(TextView textView) {
        this.textView = textView;
    }

    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            int type = a.getInt(R.styleable.AppCompatTextView_autoSizeTextType, TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            int min = a.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeMinTextSize, -1);
            int max = a.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeMaxTextSize, -1);
            int step = a.getDimensionPixelSize(R.styleable.AppCompatTextView_autoSizeStepGranularity, -1);
            int presetsId = a.getResourceId(R.styleable.AppCompatTextView_autoSizePresetSizes, 0);
            if (type == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
                if (presetsId != 0) {
                    TypedArray presets = textView.getResources().obtainTypedArray(presetsId);
                    int[] sizes = new int[presets.length()];
                    for (int i = 0; i < sizes.length; i++) {
                        sizes[i] = presets.getDimensionPixelSize(i, -1);
                    }
                    presets.recycle();
                    setPresetSizes(sizes);
                } else {
                    int maxPx = max < 0 ? spToPx(DEFAULT_MAX_SP) : max;
                    int minPx = min < 0 ? Math.min(spToPx(DEFAULT_MIN_SP), maxPx) : min;
                    if (minPx <= maxPx) {
                        setConfiguration(minPx, maxPx, step < 0 ? 1 : step);
                    }
                }
            }
        } finally {
            a.recycle();
        }
    }

    int getAutoSizeTextType() {
        return autoSizeTextType;
    }

    int getAutoSizeMinTextSize() {
        return minTextSize;
    }

    int getAutoSizeMaxTextSize() {
        return maxTextSize;
    }

    int getAutoSizeStepGranularity() {
        return stepGranularity;
    }

    int[] getAutoSizeTextAvailableSizes() {
        return availableSizes;
    }

    boolean isAutoSizeEnabled() {
        return autoSizeTextType != TextView.AUTO_SIZE_TEXT_TYPE_NONE && availableSizes.length > 0;
    }

    void setAutoSizeTextTypeWithDefaults(int type) {
        if (type == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            setConfiguration(spToPx(DEFAULT_MIN_SP), spToPx(DEFAULT_MAX_SP), 1);
            autoSizeText();
        } else {
            clear();
        }
    }

    void setAutoSizeTextTypeUniformWithConfiguration(int min, int max, int step, int unit) {
        int minPx = toPx(unit, min);
        int maxPx = toPx(unit, max);
        int stepPx = toPx(unit, step);
        if (minPx <= 0 || maxPx <= minPx || stepPx <= 0) {
            throw new IllegalArgumentException("invalid auto-size configuration " + min + ", " + max + ", " + step);
        }
        setConfiguration(minPx, maxPx, stepPx);
        autoSizeText();
    }

    void setAutoSizeTextTypeUniformWithPresetSizes(int[] presetSizes, int unit) {
        int[] sizes = new int[presetSizes == null ? 0 : presetSizes.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = toPx(unit, presetSizes[i]);
        }
        setPresetSizes(sizes);
        autoSizeText();
    }

    /** A fixed size: auto-sizing stops and the size is set on the view. */
    void setTextSize(int unit, float size) {
        clear();
        textView.getPaint().setTextSize(TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics()));
        textView.requestLayout();
        textView.invalidate();
    }

    /** Sets the largest available size at which the text fits the view. */
    void autoSizeText() {
        if (!isAutoSizeEnabled()) {
            return;
        }
        int width = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
        int height = textView.getHeight() - textView.getTotalPaddingTop() - textView.getTotalPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int best = availableSizes[0];
        for (int size : availableSizes) {
            if (fits(size, width, height)) {
                best = size;
            } else {
                break;
            }
        }
        if (textView.getPaint().getTextSize() != best) {
            textView.getPaint().setTextSize(best);
            textView.requestLayout();
            textView.invalidate();
        }
    }

    private boolean fits(int size, int width, int height) {
        CharSequence text = textView.getText();
        TextPaint paint = new TextPaint(textView.getPaint());
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        int maxLines = textView.getMaxLines();
        return (maxLines <= 0 || layout.getLineCount() <= maxLines) && layout.getHeight() <= height;
    }

    private void setConfiguration(int min, int max, int step) {
        autoSizeTextType = TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM;
        minTextSize = min;
        maxTextSize = max;
        stepGranularity = step;
        int count = (max - min) / step + 1;
        availableSizes = new int[count];
        for (int i = 0; i < count; i++) {
            availableSizes[i] = min + i * step;
        }
    }

    private void setPresetSizes(int[] sizes) {
        int[] sorted = Arrays.stream(sizes).filter(s -> s > 0).distinct().sorted().toArray();
        if (sorted.length == 0) {
            clear();
            return;
        }
        autoSizeTextType = TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM;
        availableSizes = sorted;
        minTextSize = sorted[0];
        maxTextSize = sorted[sorted.length - 1];
        stepGranularity = -1;
    }

    private void clear() {
        autoSizeTextType = TextView.AUTO_SIZE_TEXT_TYPE_NONE;
        minTextSize = -1;
        maxTextSize = -1;
        stepGranularity = -1;
        availableSizes = new int[0];
    }

    private int spToPx(int sp) {
        return toPx(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private int toPx(int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, textView.getResources().getDisplayMetrics()));
    }
}
