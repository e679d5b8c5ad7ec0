/*
 * Inflates the recording layout into a constraint container and colors its animated input text
 * from a required style config. The color is applied again whenever a different config is
 * assigned.
 */
package com.vivo.agent.floatwindow.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.floatwindow.custom.AnimTextView

class FloatRecordingView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    , floatConfig: FloatViewUtils.StyleConfig
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The constructor value skips this setter, so init calls applyConfig directly. Assigning an
     * equal config does nothing.
     */
    var floatConfig: FloatViewUtils.StyleConfig = floatConfig
        set(value) {
            if (value != field) {
                field = value
                applyConfig(value)
            }
        }
    /**
     * Resolved lazily; applyConfig in init first touches it after the layout is inflated.
     */
    val inputTextView: AnimTextView by lazy {
        findViewById<AnimTextView>(R.id.record_input)!!
    }

    constructor(context: Context, config: FloatViewUtils.StyleConfig) : this(
        context,
        floatConfig = config
    )

    init {
        inflate(context, R.layout.float_recording_view, this)
        applyConfig(floatConfig)
    }

    private fun applyConfig(config: FloatViewUtils.StyleConfig) {
        inputTextView.setTextColor(config.textColor)
    }
}
