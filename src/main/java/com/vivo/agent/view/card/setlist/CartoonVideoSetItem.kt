/*
 * Binds a cartoon video entry from RecipeSetCardData by reusing its fields. title is the image
 * source, subtitle the type, author the series, date the name and source the intro. The type and
 * intro lines are hidden when their text is empty. Each bind also resets the item's outer margins
 * to zero. Child views are found once through viewCache.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.model.carddata.setlist.RecipeSetCardData

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class CartoonVideoSetItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {

    /**
     * Keyed by view id. A null result is not really kept, because getOrPut treats it as missing.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun bindData(data: SetListCardBase) {
        super.bindData(data)
        // Only RecipeSetCardData is bound beyond the base class; any other type returns after
        // super.bindData.
        if (data !is RecipeSetCardData) return
        // Uses the default background while loading and the layer_list_img_default_15 drawable if
        // loading fails.
        ImageLoader.getInstance().loadImageWithFlag(context, data.title, getCachedView(R.id.videoImage) as ImageView,
            R.drawable.shape_all_img_default_background, R.drawable.layer_list_img_default_15, false)
        (getCachedView(R.id.videoType) as TextView).text = data.subtitle
        // Visibility is set in both branches so a recycled view that hid the line shows it again
        // for non-empty text.
        if (TextUtils.isEmpty(data.subtitle)){
            (getCachedView(R.id.videoType) as TextView).visibility = View.GONE
        } else {
            (getCachedView(R.id.videoType) as TextView).visibility = View.VISIBLE
        }
        (getCachedView(R.id.videoSeries) as TextView).text = data.author
        (getCachedView(R.id.videoName) as TextView).text = data.date
        (getCachedView(R.id.videoIntro) as TextView).text = data.source
        // Same rule as the type line: an empty or null source hides the intro.
        if (TextUtils.isEmpty(data.source)){
            (getCachedView(R.id.videoIntro) as TextView).visibility = View.GONE
        } else {
            (getCachedView(R.id.videoIntro) as TextView).visibility = View.VISIBLE
        }

        // 设置边距
        val params = RelativeLayout.LayoutParams(layoutParams)
        // Copies the current params and zeroes all margins, so the view must already have layout
        // params.
        params.setMargins(0, 0, 0, 0)
        this.layoutParams = params
    }

    override fun bindList(list: List<SetListCardBase>, cardHeight: Int) {
        super.bindList(list, cardHeight)
    }

    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
