/*
 * A full-width subtitle row fixed at 46 dp high, inflated with this view as root. Its only setter
 * writes a name into the appCompatTextViewName label, looking it up by id on each call.
 */
package com.vivo.agent.business.imbroadcast

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R
import com.vivo.agent.base.util.DensityUtils

class InstantMessageSubTitleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    init {

        inflate(context, R.layout.im_sub_title_view, this)
        // Converts 46 dp to pixels for the current screen density.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            DensityUtils.dpToPx(context, 46F)
        )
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
