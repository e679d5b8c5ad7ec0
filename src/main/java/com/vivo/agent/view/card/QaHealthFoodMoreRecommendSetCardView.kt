/*
 * Shows a health-food recommendation set as a two-column grid. The constructor inflates the
 * layout, initViews configures the grid list, and bindData fills it with the set's beans and
 * reports the card title. Data of any other type passes through super.bindData and leaves the grid
 * untouched. Views are reached through findCachedView, which keeps each found view by resource ID.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.vivo.agent.R
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.model.carddata.setlist.HealthFoodMoreRecommendSet
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.SetRecyclerView

class QaHealthFoodMoreRecommendSetCardView : BaseSetCardView {
    /**
     * Child views keyed by resource ID; stored only when a lookup finds one.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout is inflated in the constructor, so its views exist before any later
        // findCachedView lookup.
        inflate(context, R.layout.qa_health_food_more_recommend_card_view, this)
    }

    /**
     * Two items per row; load-more is initialized and the footer is turned off for this list.
     */
    override fun initViews(orientation: Int) {
        super.initViews(orientation)
        (findCachedView(R.id.setRecyclerViewFoodMoreRecommend) as SetRecyclerView).setLayoutManager(
            GridLayoutManager(context, 2)
        )
        (findCachedView(R.id.setRecyclerViewFoodMoreRecommend) as SetRecyclerView).initLoadMore()
        (findCachedView(R.id.setRecyclerViewFoodMoreRecommend) as SetRecyclerView).setNeedFooter(
            false
        )
    }

    override fun bindData(baseCardData: BaseCardData) {
        super.bindData(baseCardData)
        // Non-matching data gives null here, which skips both the binding and the report.
        val setCardData = if (baseCardData is HealthFoodMoreRecommendSet) baseCardData else null
        if (setCardData != null) {
            (findCachedView(R.id.setRecyclerViewFoodMoreRecommend) as SetRecyclerView).setData(
                baseCardData as BaseSetCardData, (baseCardData as HealthFoodMoreRecommendSet).beanList
            )
            // Reported once for each bind of matching data.
            HybridCardReporter.instance.reportHealthContent(setCardData.title)
        }
    }

    /**
     * Returns the cached view, or finds it and caches it only when non-null; a missing ID is
     * searched again each time.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache[resId] ?: run {
            findViewById<View?>(resId)?.also {
                viewCache[resId] = it
            }
        }
    }
}
