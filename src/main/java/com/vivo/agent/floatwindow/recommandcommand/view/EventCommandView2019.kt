/*
 * Inflates the event command layout into a constraint container, keeps its command text view and
 * sets its own layout size.
 */
package com.vivo.agent.floatwindow.recommandcommand.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.base.util.DensityUtils

class EventCommandView2019 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    val textViewCommand: TextView

    init {
        inflate(context, R.layout.event_command_view_2019, this)
        textViewCommand = findViewById<TextView>(R.id.appCompatTextViewCommand)!!
        // Width wraps the content. Height is 50 dp and the end margin is 14 dp, both converted to
        // pixels for the current density.
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            DensityUtils.dpToPx(context, 50f)
        ).apply {
            marginEnd = DensityUtils.dpToPx(context, 14f)
        }
    }
}
