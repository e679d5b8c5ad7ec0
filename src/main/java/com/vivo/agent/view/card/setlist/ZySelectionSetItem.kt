/*
 * Set-list cell that shows the title of a ZyEpisodeItem. reset reapplies the font weight to the
 * seriesTitle view, and bindData runs the base binding, then sets that title and clears the cell's
 * margins. Views are found by id once and kept in viewCache.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.base.util.FontsUtils
import com.vivo.agent.model.carddata.setlist.ZyEpisodeItem

class ZySelectionSetItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Finds a view through viewCache, caching only non-null results, so an id absent from the
     * layout is searched again every time.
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

    override fun reset() {
        super.reset()
        // The nullable cast passes a missing seriesTitle on as null instead of throwing, unlike
        // the non-null cast in bindData.
        FontsUtils.applyFontWeight60(findCachedView(R.id.seriesTitle) as TextView?)
    }

    override fun bindData(item: SetListCardBase?) {
        super.bindData(item)
        // Data of any other type, or null, leaves the title untouched after the base binding.
        val bean = item as? ZyEpisodeItem ?: return
        (findCachedView(R.id.seriesTitle) as TextView).text = bean.title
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
