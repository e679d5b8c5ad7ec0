/*
 * Radio button whose rounded background fades between an unchecked and a checked tint whenever its
 * checked state changes. The constructor reads the corner radius and both colors from styled
 * attributes and builds a GradientDrawable tinted for the initial state. setChecked then drives a
 * 166 ms ARGB animator that updates currentColor and the drawable tint on every frame.
 */
package com.vivo.agent.caption.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import android.widget.RadioButton

import com.vivo.agent.R

class BgAnimRadioButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RadioButton(context, attrs, defStyleAttr) {
    /**
     * Kept so that a new state change can cancel an animation still running.
     */
    private var colorAnimator: ValueAnimator? = null
    private val animDuration = 166L
    private val mColorInterpolator by lazy { PathInterpolator(0.33f, 0f, 0.67f, 1f) }

    private val uncheckedColor: Int
    private val checkedColor: Int
    /**
     * Tint last applied to the background; each animation starts from it, so a reversal mid-fade
     * continues from the in-between color.
     */
    private var currentColor = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BgAnimRadioButton)
        // styleable indices: 0 corner radius, 1 checked color, 2 unchecked color
        uncheckedColor = ta.getColor(2, 0)
        checkedColor = ta.getColor(1, 0)
        val radius = ta.getDimension(0, 0f)
        ta.recycle()

        isClickable = true
        isEnabled = true
        currentColor = if (isChecked) checkedColor else uncheckedColor
        val drawable = GradientDrawable()
        drawable.cornerRadius = radius
        drawable.setTint(currentColor)
        background = drawable
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        val targetColor = if (checked) checkedColor else uncheckedColor
        // Skips when the button is already at the target color, for example setChecked(true) on a
        // checked button whose fade has finished.
        if (currentColor == targetColor) {
            return
        }
        setBackgroundColorWhitAnim(targetColor)
    }

    private fun setBackgroundColorWhitAnim(targetColor: Int) {
        // Cancelling leaves currentColor at the last frame's value, which becomes the start of the
        // new fade.
        colorAnimator?.cancel()
        colorAnimator = ValueAnimator.ofArgb(currentColor, targetColor)
        colorAnimator?.duration = animDuration
        colorAnimator?.interpolator = (mColorInterpolator)
        colorAnimator?.addUpdateListener {
            currentColor = it.animatedValue as Int
            setBackgroundTintColor(currentColor)
        }
        colorAnimator?.start()
    }

    private fun setBackgroundTintColor(tintColor: Int) {
        if (background == null) {
            return
        }
        val drawable = background as GradientDrawable
        drawable.setTint(tintColor)
    }
}
