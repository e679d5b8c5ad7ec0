/*
 * Set-list cell that shows a title and content pair. bindData runs the base binding, then fills
 * the seriesTitle and seriesDetail text views from a TitleContentSetCardData and clears the cell's
 * margins. Views are looked up by id once and kept in viewCache.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.model.carddata.setlist.TitleContentSetCardData

class MovieSeriesSetItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Returns the view from viewCache, or finds it by id and caches it only when found, so an id
     * missing from the layout is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cache[id] = view
            }
        }
        return view
    }

    override fun bindData(item: SetListCardBase?) {
        super.bindData(item)
        // Any other data type, or null, leaves both texts unbound after the base binding has run.
        val bean = item as? TitleContentSetCardData ?: return
        (findCachedView(R.id.seriesTitle) as TextView).text = bean.title
        (findCachedView(R.id.seriesDetail) as TextView).text = bean.content

        // Rebuilds the params as RelativeLayout params from the current ones, with all four
        // margins set to zero.
        layoutParams = (RelativeLayout.LayoutParams(layoutParams)).apply {
            setMargins(0, 0, 0, 0)
        }
    }

    override fun bindItems(items: MutableList<SetListCardBase>?, position: Int) {
        super.bindItems(items, position)
    }
}
