/*
 * A full-width contact row fixed at 52 dp high, with an optional switch icon and a name label.
 * Every setter looks up its child view by id on each call rather than caching it.
 */
package com.vivo.agent.business.imbroadcast

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.base.util.DensityUtils

class InstantMessageContacterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,

    ) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    init {
        // Passing this as root attaches the layout's children directly to this ConstraintLayout.
        inflate(context, R.layout.im_contactor_view, this)
        // Converts 52 dp to pixels for the screen density; these params apply unless the parent
        // supplies its own when adding the view.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            DensityUtils.dpToPx(context, 52F)
        )
    }

    /**
     * 以开关的方式展示
     */
    fun setSwitchMode(show: Boolean) {
        findViewById<AppCompatImageView>(R.id.appCompatImageViewSwitch).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * 设置开关选中状体
     */
    fun setIsSelect(select: Boolean) {
        // Only swaps the icon; the switch stays hidden unless setSwitchMode(true) has been called.
        findViewById<AppCompatImageView>(R.id.appCompatImageViewSwitch).apply {
            setImageResource(if (select) R.drawable.ic_be_selected else R.drawable.ic_to_be_select)
        }
    }

    /**
     * 设置联系人姓名
     */
    fun setContacterName(name: String) {
        findViewById<AppCompatTextView>(R.id.appCompatTextViewName).apply {
            text = name
        }
    }
}
