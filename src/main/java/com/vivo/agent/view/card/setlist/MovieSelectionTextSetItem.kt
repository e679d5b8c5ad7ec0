/*
 * Shows a text-only selection cell by putting NameSetCardData's name into selectionItem. Unlike
 * MovieSelectionSetItem it leaves size and margins to the base class.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.model.carddata.setlist.NameSetCardData

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class MovieSelectionTextSetItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {

    private val viewCache = mutableMapOf<Int, View?>()

    override fun bindData(data: SetListCardBase?) {
        super.bindData(data)
        // A null or non-NameSetCardData value stops after the base binding and leaves the previous
        // text in place.
        if (data !is NameSetCardData) return
        (getCachedView(R.id.selectionItem) as TextView).text = data.name
    }

    override fun bindList(list: List<SetListCardBase>?, cardHeight: Int) {
        super.bindList(list, cardHeight)
    }

    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
