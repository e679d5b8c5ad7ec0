/*
 * Shows a card's episode list in a vertical list. When there are more episodes than space, it also
 * shows a horizontal tab row where each tab loads one slice of space episodes. initViews must run
 * before bindData, because bindData relies on both lists already having their layout managers and
 * adapter. Each bind rebuilds the detail list's spacing decoration and replaces the tab listener.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.ZyEpisodeCardData
import com.vivo.agent.util.PipeRecordUtils
import com.vivo.agent.view.animator.BaikeTabItemDectoration
import com.vivo.agent.view.card.setlist.BaikeTabAdapter
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.SetItemDecoration
import kotlinx.android.synthetic.main.zy_selection_set_card_view.view.*
import kotlin.math.min

class ZySelectionSetCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSetCardView(context, attrs, defStyleAttr) {
    /**
     * One tab adapter is kept across binds; its data and select listener are replaced each time a
     * multi-page card is bound.
     */
    private val adapter: BaikeTabAdapter = BaikeTabAdapter(context)
    private var detailDecoration: SetItemDecoration? = null

    override fun initViews(resId: Int) {
        super.initViews(resId)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        selectionRv.layoutManager = linearLayoutManager
        val tabSpace = resources.getDimensionPixelSize(R.dimen.baike_tab_space)
        selectionRv.addItemDecoration(BaikeTabItemDectoration(tabSpace, tabSpace))
        selectionRv.adapter = adapter

        selectionDetailRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        selectionDetailRv.setNeedFooter(false)
        selectionDetailRv.initLoadMore()
    }

    override fun bindData(cardData: BaseCardData?) {
        super.bindData(cardData)
        if (cardData !is ZyEpisodeCardData) {
            return
        }
        val episodeCount = cardData.beanList
        val dataCount = episodeCount.size
        // A list of exactly space items still counts as one page, so no tab row is shown; for
        // example, 10 episodes with space 10 are all shown directly.
        val isOnePage = dataCount <= this.space
        setItemDecoration(isOnePage)
        if (isOnePage) {
            selectionRv.visibility = View.GONE
            shadow.visibility = View.GONE
            selectionDetailRv.setData(cardData, episodeCount)
        } else {
            selectionRv.visibility = View.VISIBLE
            shadow.visibility = View.VISIBLE
            // This branch only runs when dataCount exceeds space, so this first slice always holds
            // exactly space items.
            selectionDetailRv.setData(cardData, episodeCount.subList(0, space))
            val tabList = PipeRecordUtils.getSplitInGroup(dataCount, space)
            adapter.setData(tabList)
            adapter.setOnTabSelectListener(object : BaikeTabAdapter.OnTabSelectListener {
                override fun onTabSelected(position: Int) {
                    selectionDetailRv.smoothScrollToPosition(0)
                    // Worked example: 25 episodes, space 10 and tab 2 give subList(20, min(30,
                    // 25)), so items 20 to 24. The list is scrolled to its top first, so the new
                    // slice starts at its first item.
                    selectionDetailRv.setData(cardData, episodeCount.subList(space * position, min(space * (position + 1), dataCount)))
                    adapter.setSelectedPosition(position)
                }
            })
        }
    }

    private fun setItemDecoration(isOnePage: Boolean) {
        // Multi-page cards get top spacing below the tab row; a single page gets none.
        val topSpace = if (isOnePage) 0 else resources.getDimensionPixelSize(R.dimen.baike_second_page_item_margin_top)
        val bottomSpace = resources.getDimensionPixelSize(R.dimen.baike_second_page_item_margin_bottom)
        // The previous decoration is removed before adding the new one; otherwise each rebind
        // would stack another set of offsets on the detail items.
        detailDecoration?.let { selectionDetailRv.removeItemDecoration(it) }
        val decoration = SetItemDecoration(0, topSpace, 0, bottomSpace)
        detailDecoration = decoration
        selectionDetailRv.addItemDecoration(decoration)
    }

    /**
     * Page size used for slicing. It is read at bind time, so changing it only affects the next
     * bindData call.
     */
    var space = 10
}
