/*
 * A constraint container that inflates the dictation layout into itself and exposes its animated
 * input text view.
 */
package com.vivo.agent.floatwindow.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.floatwindow.custom.AnimTextView

class FloatDictationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up lazily on first access, after init has inflated the layout; the `!!` throws if the
     * id is absent.
     */
    val inputTextView: AnimTextView by lazy {
        findViewById<AnimTextView>(R.id.inputTextViewDictation)!!
    }

    init {
        inflate(context, R.layout.float_dictation_view, this)

    }

}
