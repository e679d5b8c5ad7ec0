/*
 * Shows a cartoon-person set card as a grid in personListView. initView builds a GridLayoutManager
 * of spanCount columns, adds spacing that depends on the screen, turns the footer off and starts
 * load-more. loadCardData lets the base class handle the data first, then hands
 * CartoonPersonCardData to the list.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import com.vivo.agent.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.model.carddata.setlist.CartoonPersonCardData
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.GridItemDecoration
import com.vivo.agent.view.card.setlist.SetRecyclerView

class CartoonPersonSetCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSetCardView(context, attrs, defStyleAttr){

    /**
     * Read only in initView, so a change affects the columns only if made before initView.
     */
    var spanCount =3

    override fun initView(position: Int) {
        super.initView(position)
        findViewById<SetRecyclerView>(R.id.personListView).layoutManager = GridLayoutManager(context, spanCount)
        var space: Int //item间距
        // Items are 15dp apart except on the fold inner screen, where they are 12dp; the same
        // value is passed for both spacing arguments.
        if (!DeviceUtils.isFoldInnerScreen()) {
            space = AppLauncher.dpToPx(15f)
        } else {
            space = AppLauncher.dpToPx(12f)
        }
        findViewById<SetRecyclerView>(R.id.personListView).addItemDecoration(
            GridItemDecoration(
                spanCount,
                space,
                space
            )
        )
        // The footer is turned off before initLoadMore runs.
        findViewById<SetRecyclerView>(R.id.personListView).setNeedFooter(false)
        findViewById<SetRecyclerView>(R.id.personListView).initLoadMore()
    }

    override fun loadCardData(baseCardData: BaseCardData) {
        super.loadCardData(baseCardData)
        // Other data types stop after the base handling, and the list keeps its previous data.
        if (baseCardData !is CartoonPersonCardData) {
            return
        }
        findViewById<SetRecyclerView>(R.id.personListView).setCardData(baseCardData as BaseSetCardData)
    }
}
