/*
 * Shows a movie selection card as a vertical list of detail rows. Once the list is longer than one
 * page of `space` rows, a horizontal tab strip pages through it. initViews wires the tab
 * RecyclerView (horizontal, spaced, backed by tabAdaper) and the detail SetRecyclerView. bindData
 * then decides whether tabs are needed and fills the detail list. Tab taps re-slice the bean list
 * captured by the latest bind, and every child view is reached through findCachedView, which
 * remembers each hit by resource ID.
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
import com.vivo.agent.model.carddata.setlist.MovieSelectionTextCardData
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.util.PipeRecordUtils
import com.vivo.agent.view.animator.BaikeTabItemDectoration
import com.vivo.agent.view.card.setlist.BaikeTabAdapter
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.SetItemDecoration
import com.vivo.agent.view.card.setlist.SetRecyclerView

class MovieSelectionTextSetCardView : BaseSetCardView {
    /**
     * Child views keyed by resource ID; only non-null lookups are stored, so a missing ID is
     * searched again on every call.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    var tabAdaper: BaikeTabAdapter
    /**
     * Page size, meaning detail rows per tab; set to 10 in the constructor.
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

    override fun initViews(orientation: Int) {
        super.initViews(orientation)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (findCachedView(R.id.selectionRv) as RecyclerView).layoutManager = layoutManager
        // The same dimension is passed for both sides of each tab.
        val margin = resources.getDimensionPixelSize(R.dimen.baike_tab_space)
        (findCachedView(R.id.selectionRv) as RecyclerView).addItemDecoration(
            BaikeTabItemDectoration(
                margin,
                margin
            )
        )
        (findCachedView(R.id.selectionRv) as RecyclerView).adapter = tabAdaper
        (findCachedView(R.id.selectionDetailRv) as SetRecyclerView).layoutManager = LinearLayoutManager(context)
        (findCachedView(R.id.selectionDetailRv) as SetRecyclerView).addItemDecoration(
            SetItemDecoration(
                0,
                0,
                0,
                AppLauncher.dpToPx(8f)
            )
        )
        (findCachedView(R.id.selectionDetailRv) as SetRecyclerView).initLoadMore()
    }

    /**
     * With 10 per page, 7 beans hide the tabs and bind the whole card through setCardData. 23
     * beans show the tabs, bind beans 0–9 and build the tabs from getSplitInGroup(23, 10).
     */
    override fun bindData(data: BaseCardData?) {
        super.bindData(data)
        // Other card types still pass through super.bindData but leave this card's lists
        // untouched.
        if (data !is MovieSelectionTextCardData) {
            return
        }
        val beanList = data.beanList
        val count = beanList.size

        // A count equal to space is still one page, so exactly 10 beans show no tabs.
        if (count <= space) {
            (findCachedView(R.id.selectionRv) as RecyclerView).visibility = GONE
            (findCachedView(R.id.shadow) as ImageView).visibility = GONE
            (findCachedView(R.id.selectionDetailRv) as SetRecyclerView).setCardData(data)
        } else {
            (findCachedView(R.id.selectionRv) as RecyclerView).visibility = VISIBLE
            (findCachedView(R.id.shadow) as ImageView).visibility = VISIBLE
            (findCachedView(R.id.selectionDetailRv) as SetRecyclerView).setData(
                data,
                beanList.subList(0, space)
            )
            val groups = PipeRecordUtils.getSplitInGroup(count, space)
            tabAdaper.setData(groups)
            val adapter = tabAdaper
            // A new listener replaces the old one on every bind, so it closes over this bind's
            // data, beanList and count.
            adapter.setOnTabSelectListener(object : BaikeTabAdapter.OnTabSelectListener {
                override fun onTabSelected(pos: Int) {
                    // Tab pos covers indexes pos*space up to the smaller of the next page start
                    // and count; for 23 beans, tab 2 yields subList(20, 23), which is three rows.
                    val detailList = beanList.subList(
                        pos * space,
                        Math.min((pos + 1) * space, count)
                    )
                    (findCachedView(R.id.selectionDetailRv) as SetRecyclerView).setData(
                        data,
                        detailList
                    )
                    // The highlighted tab is updated only after the detail rows are swapped.
                    adapter.setSelectedPosition(pos)
                }
            })
        }
    }

    /**
     * Returns the cached view, or finds it with findViewById and caches it only when found; a null
     * result is returned without being stored.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache[resId] ?: run {
            findViewById<View?>(resId)?.also {
                viewCache[resId] = it
            }
        }
    }
}
