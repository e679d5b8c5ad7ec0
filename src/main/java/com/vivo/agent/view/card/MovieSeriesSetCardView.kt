/*
 * Shows the entries of a series card in a vertical detail list, split into pages of `space`
 * entries chosen through a horizontal tab strip when there is more than one page. initViews sets
 * up both RecyclerViews. bindData picks between the single-list and paged layouts and, through
 * setItemDecoration, swaps the detail list's spacing to match. detailDecoration holds the
 * decoration currently attached, so each bind removes it before adding the next. Tab taps reuse
 * the bean list captured by the latest bind, scroll the detail list to its top and replace its
 * rows.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.MovieSeriesCardData
import com.vivo.agent.util.LogUtils2
import com.vivo.agent.util.PipeRecordUtils
import com.vivo.agent.view.animator.BaikeTabItemDectoration
import com.vivo.agent.view.card.setlist.BaikeTabAdapter
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.SetItemDecoration
import com.vivo.agent.view.card.setlist.SetRecyclerView

class MovieSeriesSetCardView : BaseSetCardView {
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Decoration currently on the detail list; kept so setItemDecoration can remove it instead of
     * stacking a new one on each bind.
     */
    private var detailDecoration: RecyclerView.ItemDecoration? = null
    var tabAdaper: BaikeTabAdapter
    /**
     * Entries per page; 10 after construction.
     */
    var space = 0

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        tabAdaper = BaikeTabAdapter(context)
        space = 10
    }

    /**
     * The detail list gets no decoration here; bindData sets one on every bind through
     * setItemDecoration.
     */
    override fun initViews(orientation: Int) {
        super.initViews(orientation)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (findCachedView(R.id.seriesRv) as RecyclerView).layoutManager = layoutManager
        val margin = resources.getDimensionPixelSize(R.dimen.baike_tab_space)

        (findCachedView(R.id.seriesRv) as RecyclerView).addItemDecoration(
            BaikeTabItemDectoration(
                margin,
                margin
            )
        )
        (findCachedView(R.id.seriesRv) as RecyclerView).adapter = tabAdaper
        (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).setNeedFooter(false)
        (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).initLoadMore()
    }

    /**
     * Non-series data returns at once without touching any view. For example, 10 entries give one
     * page with no tabs and all 10 bound. 25 entries show the tabs, bind entries 0–9 and build the
     * tabs from getSplitInGroup(25, 10).
     */
    override fun bindData(data: BaseCardData?) {
        if (data !is MovieSeriesCardData) {
            return
        }
        val beanList = data.beanList
        val seriesCount = beanList.size
        LogUtils2.info(TAG, "seriesCount ${seriesCount}")
        //当前剧集的数量展示Tab是否需要分段显示
        val onlyShowSeries = seriesCount <= space//只显示剧集
        // Runs before the lists are filled, so the margins match the layout chosen below.
        setItemDecoration(onlyShowSeries)
        if (onlyShowSeries) {//只显示剧集
            (findCachedView(R.id.seriesRv) as RecyclerView).visibility = GONE
            (findCachedView(R.id.shadow) as ImageView).visibility = GONE
            (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).setData(
                data,
                beanList
            )
        } else {
            (findCachedView(R.id.seriesRv) as RecyclerView).visibility = VISIBLE
            (findCachedView(R.id.shadow) as ImageView).visibility = VISIBLE


            (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).setData(
                data,
                beanList.subList(0, space)
            )


            val groups = PipeRecordUtils.getSplitInGroup(seriesCount, space)
            tabAdaper.setData(groups)


            val adapter = tabAdaper
            // Replaced on every bind, so taps use this bind's data, beanList and seriesCount.
            adapter.setOnTabSelectListener(object : BaikeTabAdapter.OnTabSelectListener {
                override fun onTabSelected(pos: Int) {
                    (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).smoothScrollToPosition(0)

                    // For 25 entries, tab 2 gives subList(20, min(30, 25)), which is five entries.
                    val detailList = beanList.subList(
                        pos * space,
                        Math.min((pos + 1) * space, seriesCount)
                    )

                    (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).setData(
                        data,
                        detailList
                    )
                    adapter.setSelectedPosition(pos)
                }
            })
        }
    }

    /**
     * The top margin is 0 when the tab strip is hidden, since nothing sits above the list. The
     * bottom margin is the same in both layouts.
     */
    private fun setItemDecoration(onlyShowSeries: Boolean) {
        val topMargin =
            if (onlyShowSeries) 0 else resources.getDimensionPixelSize(R.dimen.baike_second_page_item_margin_top)
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.baike_second_page_item_margin_bottom)
        // Without this removal, each bind would add one more decoration and the gaps would keep
        // growing.
        detailDecoration?.let { (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).removeItemDecoration(it) }
        val decoration = SetItemDecoration(
            0,
            topMargin,
            0,
            bottomMargin
        )
        detailDecoration = decoration
        (findCachedView(R.id.seriesDetailRv) as SetRecyclerView).addItemDecoration(decoration)
    }

    /**
     * Returns the cached view, or looks it up and stores it only when found; null results are not
     * cached.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache[resId] ?: run {
            findViewById<View?>(resId)?.also {
                viewCache[resId] = it
            }
        }
    }

    companion object {
        private const val TAG = "MovieSeriesSetCardView"
    }
}
