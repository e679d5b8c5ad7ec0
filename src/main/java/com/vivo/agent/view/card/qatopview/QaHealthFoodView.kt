/*
 * Shows one health food entry inside a set list card. On construction it inflates its layout into
 * itself; bindData fills a picture, title, description and benefit text from SetCardDataBase data,
 * and bindList reports the entry at the given index to HybridCardReporter. Child views are found
 * through a per-instance cache keyed by view id.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vivo.agent.R
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.model.carddata.setlist.SetCardDataBase
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.view.card.setlist.BaseSetView
import com.vivo.agent.view.card.setlist.SetListCardBase

class QaHealthFoodView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {

    private val views = mutableMapOf<Int, View>()

    init {
        inflate(context, R.layout.view_qa_food_view, this)
    }

    /**
     * Only views that are found are cached, so a missing id is searched again on every call.
     */
    private fun findViewCached(id: Int): View? {
        var view = views[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }

    override fun bindData(data: SetListCardBase?) {
        // Data that is null or not a SetCardDataBase leaves the views as they were.
        super.bindData(data)
        (data as? SetCardDataBase)?.let {
            ImageLoader.getInstance().loadSimpleImage(context, it.picUrl, findViewCached(R.id.appCompatImageViewQaFood) as ImageView)
            (findViewCached(R.id.appCompatTextViewQaFoodTitle) as AppCompatTextView).text = it.title
            (findViewCached(R.id.appCompatTextViewQaFoodDes) as AppCompatTextView).text = it.brief
            (findViewCached(R.id.appCompatTextViewQaFoodBenefit) as AppCompatTextView).text = it.benefit
        }
    }

    override fun bindList(list: List<SetListCardBase>?, index: Int) {
        super.bindList(list, index)
        HybridCardReporter.reportHealthButton(list?.get(index)?.title)
    }
}
