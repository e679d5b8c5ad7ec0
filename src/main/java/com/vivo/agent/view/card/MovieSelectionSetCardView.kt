/*
 * Displays a movie selection as a six-column grid. When there are more than space (40) items, it
 * shows them one page at a time, chosen by a horizontal tab row. setCardStyle wires up both lists
 * once. bindCardData decides between one page and paging, and sets the detail list's top margin.
 * The tab adapter's select callback swaps the slice of beanList shown in the detail list.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.base.device.DeviceUtils
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.model.carddata.setlist.MovieSelectionCardData
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.util.PipeRecordUtils
import com.vivo.agent.view.animator.BaikeTabItemDectoration
import com.vivo.agent.view.card.setlist.BaikeTabAdapter
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.GridItemDecoration
import com.vivo.agent.view.card.setlist.SetRecyclerView

class MovieSelectionSetCardView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseSetCardView(context, attrs, defStyleAttr) {

    /**
     * Column count for the detail grid, read only in setCardStyle.
     */
    var spanCount = 6
    var tabAdaper = BaikeTabAdapter(context)
    /**
     * Page size: the number of items shown per tab and the limit below which no tabs are shown.
     */
    var space = 40

    override fun setCardStyle(style: Int) {
        super.setCardStyle(style)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val tabSpace = resources.getDimensionPixelSize(R.dimen.baike_tab_space)
        findViewById<RecyclerView>(R.id.selectionRv).addItemDecoration(BaikeTabItemDectoration(tabSpace, tabSpace))
        findViewById<RecyclerView>(R.id.selectionRv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.selectionRv).adapter = tabAdaper
        findViewById<SetRecyclerView>(R.id.selectionDetailRv).layoutManager = GridLayoutManager(context, spanCount)
        // The gap between grid items is 7 dp on a fold's inner screen and 12 dp otherwise. The
        // same value is used both ways.
        val itemSpace = if (!DeviceUtils.isFoldInnerScreen()) AppLauncher.dpToPx(12f) else AppLauncher.dpToPx(7f)
        findViewById<SetRecyclerView>(R.id.selectionDetailRv).addItemDecoration(GridItemDecoration(spanCount, itemSpace, itemSpace))
        findViewById<SetRecyclerView>(R.id.selectionDetailRv).initLoadMore()
        findViewById<SetRecyclerView>(R.id.selectionDetailRv).needFooter = false
    }

    override fun bindCardData(data: BaseCardData?) {
        super.bindCardData(data)
        if (data is MovieSelectionCardData) {
        } else {
            return
        }
        val dataList = data.beanList
        val dataCount =dataList.size
        // True means everything fits on one page, so the detail list gets no top margin, the tab
        // row and shadow are hidden and the full list is shown.
        setDetailVerticalMargin(dataCount <= space)
        if (dataCount <= space) {
            findViewById<RecyclerView>(R.id.selectionRv).visibility = View.GONE
            findViewById<ImageView>(R.id.shadow).visibility = View.GONE
            findViewById<SetRecyclerView>(R.id.selectionDetailRv).setData(data as BaseSetCardData, dataList)
        } else {
            findViewById<RecyclerView>(R.id.selectionRv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.shadow).visibility = View.VISIBLE
            // With more than 40 items, the first page (indices 0 to 39) is shown and the tabs are
            // built from buildGroupRanges over the total count.
            findViewById<SetRecyclerView>(R.id.selectionDetailRv).setData(data as BaseSetCardData, dataList.subList(0, space))
            val pairs= PipeRecordUtils.buildGroupRanges(dataCount, space)
            tabAdaper.setData(pairs)
            val adapter = tabAdaper
            // The listener is replaced on every bind, and the closure holds this bind's data and
            // dataList.
            adapter.setOnTabSelectListener(object: BaikeTabAdapter.OnTabSelectListener {
                override fun onTabSelected(index: Int) {
                    findViewById<SetRecyclerView>(R.id.selectionDetailRv).smoothScrollToPosition(0)
                    // Tab index i shows items i*40 up to min((i+1)*40, count). For example, with
                    // 95 items, tab 2 shows indices 80 to 94. The list scrolls back to the top
                    // first.
                    val rows = dataList.subList(index * space, Math.min((index + 1) * space, dataCount))
                    findViewById<SetRecyclerView>(R.id.selectionDetailRv).setData(data as BaseSetCardData, rows)
                    adapter.setSelectedPosition(index)
                }
            })
        }
    }

    private fun setDetailVerticalMargin(fullScreen: Boolean) {
        // Without tabs the margin is 0. With tabs it takes baike_second_page_item_margin_top,
        // which leaves room above the list.
        val margin = if (fullScreen) 0 else resources.getDimensionPixelSize(R.dimen.baike_second_page_item_margin_top)
        val params = findViewById<SetRecyclerView>(R.id.selectionDetailRv).layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = margin
    }
}
