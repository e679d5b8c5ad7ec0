/*
 * Shows cartoon video results as a three-column grid inside a set card. setCardStyle configures
 * the list's grid layout, spacing, footer flag and load-more once the base class has set up the
 * style. bindCardData then hands the list the card data, but only when it is a
 * CartoonVideoCardData.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import com.vivo.agent.R
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.model.carddata.setlist.CartoonVideoCardData
import com.vivo.agent.util.AppLauncher
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.GridItemDecoration
import com.vivo.agent.view.card.setlist.SetRecyclerView

class CartoonVideoSetCardView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseSetCardView(context, attrs, defStyleAttr) {

    /**
     * Column count for the grid layout manager and for GridItemDecoration. Only setCardStyle reads
     * it, so a change must be made before that call.
     */
    var spanCount = 3

    override fun setCardStyle(style: Int) {
        super.setCardStyle(style)
        findViewById<SetRecyclerView>(R.id.videoListView).layoutManager = GridLayoutManager(context, spanCount)
        // The spacing passed to the decoration is 12 dp and 14 dp, converted to pixels by
        // AppLauncher.dpToPx.
        findViewById<SetRecyclerView>(R.id.videoListView).addItemDecoration(GridItemDecoration(spanCount, AppLauncher.dpToPx(12f), AppLauncher.dpToPx(14f)))
        findViewById<SetRecyclerView>(R.id.videoListView).needFooter = false
        findViewById<SetRecyclerView>(R.id.videoListView).initLoadMore()
    }

    override fun bindCardData(data: BaseCardData) {
        super.bindCardData(data)
        // Any other data type returns early, after the base class has already bound it, so the
        // list keeps its previous content.
        if (data is CartoonVideoCardData) {
        } else {
            return
        }
        findViewById<SetRecyclerView>(R.id.videoListView).setCardData(data as BaseSetCardData)
    }
}
