/*
 * Binds a cartoon character entry: an image loaded from the data's title and a name taken from its
 * subtitle. It also clears the item's outer margins and sets side margins on the name that depend
 * on the screen. Child views are found once through viewCache and reused across binds.
 */
package com.vivo.agent.view.card.setlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.model.carddata.setlist.TitleSubtitleSetCardData
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.view.custom.RadiusImageView

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class CartoonPersonSetItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {

    /**
     * Keyed by view id. getOrPut treats a stored null as missing, so an id that isn't found is
     * looked up again on each call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun bindData(data: SetListCardBase) {
        super.bindData(data)
        // The base binding always runs; the rest runs only for TitleSubtitleSetCardData, and other
        // types keep the base result.
        if (data !is TitleSubtitleSetCardData) return
        // The title field is passed as the image source, and the same placeholder is used while
        // loading and on error.
        ImageLoader.getInstance().loadImageWithFlag(context, data.title, getCachedView(R.id.personImage) as RadiusImageView,
            R.drawable.shape_all_img_default_background, R.drawable.shape_all_img_default_background, false)
        (getCachedView(R.id.personName) as TextView).text = data.subtitle

        // 设置边距
        val params = RelativeLayout.LayoutParams(layoutParams)
        // Copies the current params, so the view must already have layout params, and zeroes every
        // margin.
        params.setMargins(0, 0, 0, 0)
        this.layoutParams = params
        // 名称左右边距
        val nameParams = (getCachedView(R.id.personName) as TextView).layoutParams as ViewGroup.MarginLayoutParams
        // The name gets 20 dp on each side off the fold inner screen and 8 dp on it. The params
        // are changed in place.
        val margin = if (!DeviceUtils.isFoldInnerScreen()) {
            AppLauncher.dpToPx(20f)
        } else AppLauncher.dpToPx(8f)
        nameParams.leftMargin = margin
        nameParams.rightMargin = margin
    }

    override fun bindList(list: List<SetListCardBase>, cardHeight: Int) {
        super.bindList(list, cardHeight)
    }

    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
