/*
 * Fills a health-food benefit card. After the base class binds, it loads the background image when
 * a URL is present, hands the bean list to the SetRecyclerView and reports the card title to
 * HybridCardReporter. Views come from getCachedView, overridden here to use this class's own map.
 * By virtual dispatch, any call to getCachedView, including one made from the base class, resolves
 * to this map.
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
import com.vivo.agent.model.carddata.setlist.HealthFoodBenefitSet
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.view.card.setlist.SetRecyclerView

@SuppressLint("ViewConstructor")
class QaHealthFoodBenefitSetCardView : BaseQaHealthFoodSetCardView {
    /**
     * Child views keyed by resource ID; filled lazily and never cleared.
     */
    private val viewCache3: MutableMap<Int, View?> = mutableMapOf()

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Data of any other type is handled only by the base class's bindData.
     */
    override fun bindData(baseCardData: BaseCardData) {
        super.bindData(baseCardData)
        val healthFoodBenefitSetCardData =
            if (baseCardData is HealthFoodBenefitSet) baseCardData else null
        if (healthFoodBenefitSetCardData != null) {
            val imageUrl = healthFoodBenefitSetCardData.imageUrl
            // A null or blank URL skips loading and leaves the background view as it was.
            if (!imageUrl.isNullOrBlank()) {
                ImageLoader.getInstance().loadSimpleImage(
                    context,
                    healthFoodBenefitSetCardData.imageUrl,
                    getCachedView(R.id.appCompatImageViewQaHealthBackground) as AppCompatImageView
                )
            }
            (getCachedView(R.id.setRecyclerViewBenefitFood) as SetRecyclerView).setData(
                baseCardData as BaseSetCardData, (baseCardData as HealthFoodBenefitSet).beanList
            )
            // Reported once for each bind of matching data.
            HybridCardReporter.instance.reportHealthContent(healthFoodBenefitSetCardData.title)
        }
    }

    /**
     * Returns the stored view, or finds it and stores it only when non-null.
     */
    override fun getCachedView(resId: Int): View? {
        return viewCache3[resId] ?: run {
            findViewById<View?>(resId)?.also {
                viewCache3[resId] = it
            }
        }
    }

    companion object {
    }
}
