/*
 * Builds a full-width, content-height news group row by inflating card_item_news_group into itself
 * and giving it a minimum height from resources.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R

class NewItemView : ConstraintLayout {
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // Passing this as the root attaches the inflated views as this layout's children.
        inflate(context, R.layout.card_item_news_group, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setMinHeight(resources.getDimensionPixelSize(R.dimen.news_card_min_height))
    }
}
