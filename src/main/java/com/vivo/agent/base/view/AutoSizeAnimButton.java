/*
 * Gives a rounded animated button text auto-sizing by sending each auto-size setter and getter
 * either to the platform TextView or to an AutoSizeTextHelper, chosen on each call by
 * PLATFORM_SUPPORTS_AUTOSIZE. The attribute constructors load the settings into the helper and, on
 * newer platforms, copy them into the platform. On older platforms the helper resizes the text
 * after each layout pass and after text changes.
 */
package com.vivo.agent.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.widget.AutoSizeableTextView;

import com.vivo.vivowidget.AnimRoundRectButton;

/**
 * Delegates auto-sizing to the platform when PLATFORM_SUPPORTS_AUTOSIZE is set (API 27 and up).
 * Otherwise it uses AutoSizeTextHelper. The one-argument constructor creates the helper without
 * loading attributes, and every helper call is null-guarded.
 */
public class AutoSizeAnimButton extends AnimRoundRectButton implements AutoSizeableTextView {
    /**
     * Still null while the superclass constructor runs, because it is assigned only after
     * super(...) returns; any override reached from that constructor falls through its null guard.
     */
    AutoSizeTextHelper autoSizeHelper;

    public AutoSizeAnimButton(Context context) {
        super(context);
        this.autoSizeHelper = new AutoSizeTextHelper(this);
    }

    public AutoSizeAnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupAutoSize(context, attrs, 0);
    }

    public AutoSizeAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupAutoSize(context, attrs, defStyleAttr);
    }

    private void setupAutoSize(Context context, AttributeSet attrs, int defStyleAttr) {
        this.autoSizeHelper = new AutoSizeTextHelper(this);
        // Attributes go into the helper first, so on older platforms the helper alone holds the
        // configuration, and on newer ones it is only the source for the copy below.
        this.autoSizeHelper.loadFromAttributes(attrs, defStyleAttr);
        // A type of 0 means auto-sizing is off, so nothing is copied to the platform.
        if (PLATFORM_SUPPORTS_AUTOSIZE && this.autoSizeHelper.getAutoSizeTextType() != 0) {
            int[] autoSizeTextSizes = this.autoSizeHelper.getAutoSizeTextAvailableSizes();
            if (autoSizeTextSizes.length > 0) {
                // This reads the view's own step granularity, which on newer platforms comes from
                // the platform. Any value other than -1 selects the min/max/step form, and -1
                // falls back to the explicit size list.
                if (getAutoSizeStepGranularity() != -1) {
                    // The helper reports sizes in pixels.
                    setAutoSizeTextTypeUniformWithConfiguration(this.autoSizeHelper.getAutoSizeMinTextSize(), this.autoSizeHelper.getAutoSizeMaxTextSize(), this.autoSizeHelper.getAutoSizeStepGranularity(), TypedValue.COMPLEX_UNIT_PX);
                } else {
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the preset sizes are taken as
                    // pixels, like the configuration above.
                    setAutoSizeTextTypeUniformWithPresetSizes(autoSizeTextSizes, 0);
                }
            }
        }
    }

    /**
     * 布局完成后，平台不支持自适应字号时重新计算字号
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        init();
    }

    /**
     * Runs after each layout so the helper can size against the bounds just laid out; unlike
     * onTextChanged, it does not check isAutoSizeEnabled first.
     */
    void init() {
        if (!PLATFORM_SUPPORTS_AUTOSIZE && this.autoSizeHelper != null) {
            this.autoSizeHelper.autoSizeText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (this.autoSizeHelper != null && !PLATFORM_SUPPORTS_AUTOSIZE && this.autoSizeHelper.isAutoSizeEnabled()) {
            this.autoSizeHelper.autoSizeText();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // On older platforms the size goes only to the helper and super.setTextSize is not called
        // here.
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            super.setTextSize(unit, size);
        } else if (this.autoSizeHelper != null) {
            this.autoSizeHelper.setTextSize(unit, size);
        }
    }

    @Override
    public void setAutoSizeTextTypeWithDefaults(int autoSizeTextType) {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            super.setAutoSizeTextTypeWithDefaults(autoSizeTextType);
        } else if (this.autoSizeHelper != null) {
            this.autoSizeHelper.setAutoSizeTextTypeWithDefaults(autoSizeTextType);
        }
    }

    @Override
    public void setAutoSizeTextTypeUniformWithConfiguration(int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) throws IllegalArgumentException {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            super.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit);
        } else if (this.autoSizeHelper != null) {
            this.autoSizeHelper.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit);
        }
    }

    @Override
    public void setAutoSizeTextTypeUniformWithPresetSizes(int[] presetSizes, int unit) throws IllegalArgumentException {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            super.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, unit);
        } else if (this.autoSizeHelper != null) {
            this.autoSizeHelper.setAutoSizeTextTypeUniformWithPresetSizes(presetSizes, unit);
        }
    }

    @Override
    public int getAutoSizeTextType() {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            // The platform type is reduced to 1 (uniform) or 0 (none), so any other value the
            // platform reports reads as 0.
            return super.getAutoSizeTextType() == 1 ? 1 : 0;
        } else {
            return this.autoSizeHelper != null ? this.autoSizeHelper.getAutoSizeTextType() : 0;
        }
    }

    @Override
    public int getAutoSizeStepGranularity() {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            return super.getAutoSizeStepGranularity();
        } else {
            // Without a helper, the getters report -1 for granularity and sizes and an empty array
            // for available sizes instead of throwing.
            return this.autoSizeHelper != null ? this.autoSizeHelper.getAutoSizeStepGranularity() : -1;
        }
    }

    @Override
    public int getAutoSizeMinTextSize() {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            return super.getAutoSizeMinTextSize();
        } else {
            return this.autoSizeHelper != null ? this.autoSizeHelper.getAutoSizeMinTextSize() : -1;
        }
    }

    @Override
    public int getAutoSizeMaxTextSize() {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            return super.getAutoSizeMaxTextSize();
        } else {
            return this.autoSizeHelper != null ? this.autoSizeHelper.getAutoSizeMaxTextSize() : -1;
        }
    }

    @Override
    public int[] getAutoSizeTextAvailableSizes() {
        if (PLATFORM_SUPPORTS_AUTOSIZE) {
            return super.getAutoSizeTextAvailableSizes();
        } else {
            return this.autoSizeHelper != null ? this.autoSizeHelper.getAutoSizeTextAvailableSizes() : new int[0];
        }
    }
}
