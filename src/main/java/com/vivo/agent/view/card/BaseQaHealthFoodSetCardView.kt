/*
 * Base card that inflates the health food layout into itself at construction. After the parent's
 * list setup, it makes the benefit-food list a vertical linear list with load-more and no footer.
 * Views are reached through an overridable finder that caches them by id.
 */
package com.vivo.agent.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vivo.agent.R
import com.vivo.agent.view.card.setlist.BaseSetCardView
import com.vivo.agent.view.card.setlist.SetRecyclerView

abstract class BaseQaHealthFoodSetCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSetCardView(context, attrs, defStyleAttr) {

    private var viewCache = mutableMapOf<Int, View>()

    init {
        inflate(context, R.layout.qa_health_food_card_view, this)
    }

    /**
     * The parent's setup runs first; the benefit-food list's layout manager is then replaced, and
     * load-more starts only after that manager is set.
     */
    override fun setupRecyclerView(screenWidth: Int) {
        super.setupRecyclerView(screenWidth)
        (getCachedView(R.id.setRecyclerViewBenefitFood) as SetRecyclerView).layoutManager =  LinearLayoutManager(context)
        (getCachedView(R.id.setRecyclerViewBenefitFood) as SetRecyclerView).initLoadMore()
        (getCachedView(R.id.setRecyclerViewBenefitFood) as SetRecyclerView).setNeedFooter(false)
    }

    /**
     * Only found views are cached; a missing id returns null each time.
     */
    open fun getCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if(view == null) {
            view = findViewById<View?>(resId)?.also { viewCache[resId] = it }
        }
        return view
    }


}
