/*
 * Fills a health-food crowd card in the same way as the benefit card. The base class binds first,
 * then the background image loads when a URL is set, then the bean list goes to the
 * SetRecyclerView and the title is reported to HybridCardReporter. It looks up the same view IDs
 * as the benefit card, including setRecyclerViewBenefitFood. Because getCachedView is overridden
 * to use viewCache4, every call to it on this view, including one made from the base class, reads
 * this map.
 */
package com.vivo.agent.view.card

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.vivo.agent.R
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.model.carddata.BaseCardData
import com.vivo.agent.model.carddata.setlist.BaseSetCardData
import com.vivo.agent.model.carddata.setlist.HealthFoodCrowdSet
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.view.card.setlist.SetRecyclerView

@SuppressLint("ViewConstructor")
class QaHealthFoodCrowdSetCardView : BaseQaHealthFoodSetCardView {
    /**
     * Child views keyed by resource ID; only found views are stored.
     */
    private val viewCache4: MutableMap<Int, View?> = mutableMapOf()

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Anything other than HealthFoodCrowdSet gets only the base class binding.
     */
    override fun bindData(baseCardData: BaseCardData) {
        super.bindData(baseCardData)
        val healthFoodCrowdSetCardData =
            if (baseCardData is HealthFoodCrowdSet) baseCardData else null
        if (healthFoodCrowdSetCardData != null) {
            val imageUrl = healthFoodCrowdSetCardData.imageUrl
            // A null or blank URL skips loading, so the background view keeps whatever it showed
            // before.
            if (!imageUrl.isNullOrBlank()) {
                ImageLoader.getInstance().loadSimpleImage(
                    context,
                    healthFoodCrowdSetCardData.imageUrl,
                    getCachedView(R.id.appCompatImageViewQaHealthBackground) as AppCompatImageView
                )
            }
            (getCachedView(R.id.setRecyclerViewBenefitFood) as SetRecyclerView).setData(
                baseCardData as BaseSetCardData, (baseCardData as HealthFoodCrowdSet).beanList
            )
            // Reported once for each bind of matching data.
            HybridCardReporter.instance.reportHealthContent(healthFoodCrowdSetCardData.title)
        }
    }

    /**
     * Returns the cached view, or looks it up and stores it only when found.
     */
    override fun getCachedView(resId: Int): View? {
        return viewCache4[resId] ?: run {
            findViewById<View?>(resId)?.also {
                viewCache4[resId] = it
            }
        }
    }
}
