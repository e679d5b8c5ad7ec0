/*
 * Shows one episode or selection cell as a square whose minimum side depends on the screen, with
 * the title text in its selectionItem view. Each bind also zeroes the cell's outer margins.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.model.carddata.setlist.TitleSetCardData

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class MovieSelectionSetItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {

    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Runs the base sizing, then sets the same minimum for width and height so the cell is at
     * least square. The movie_selection_size_fold dimension is used off the fold inner screen and
     * movie_selection_size on it.
     */
    override fun updateSize() {
        super.updateSize()
        val size = if (!DeviceUtils.isFoldInnerScreen()) {
            resources.getDimensionPixelSize(R.dimen.movie_selection_size_fold)
        } else resources.getDimensionPixelSize(R.dimen.movie_selection_size)
        minimumWidth = size
        minimumHeight = size
    }

    override fun bindData(data: SetListCardBase?) {
        super.bindData(data)
        // A null data fails the type check too, so it returns after the base binding.
        if (data !is TitleSetCardData) return
        (getCachedView(R.id.selectionItem) as TextView).text = data.title

        // 设置边距
        val params = RelativeLayout.LayoutParams(layoutParams)
        // Copies the current layout params, which must exist, and zeroes every margin.
        params.setMargins(0, 0, 0, 0)
        this.layoutParams = params
    }

    override fun bindList(list: List<SetListCardBase>?, cardHeight: Int) {
        super.bindList(list, cardHeight)
    }

    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
