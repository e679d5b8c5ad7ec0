/*
 * Shows one entry of a set-list card with a recommended food: a picture, a title, a description
 * and a nested vertical list of ingredient rows. bindData fills these only for
 * IngredientSetCardData and leaves the views unchanged for any other type. bindList forwards to
 * the base class and then sends a report for the item at the given position. Each ingredient is a
 * pair of strings, shown by the nested Adapter and ViewHolder through one
 * QaHealthFoodRecommendBriefItemView per row.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.agent.R
import com.vivo.agent.base.util.ImageLoader
import com.vivo.agent.model.carddata.setlist.IngredientSetCardData
import com.vivo.agent.util.HybridCardReporter
import com.vivo.agent.view.card.setlist.BaseSetView
import com.vivo.agent.view.card.setlist.SetListCardBase
import com.vivo.agent.view.custom.RadiusImageView

class QaHealthFoodMoreRecommendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_qa_food_more_recommend_view, this)
    }

    override fun bindData(data: SetListCardBase?) {
        super.bindData(data)
        if (data is IngredientSetCardData) {
            ImageLoader.getInstance().loadSimpleImage(
                context,
                data.picUrl,
                findViewById<RadiusImageView>(R.id.appCompatImageViewQaFoodMoreRecommend)
            )
            findViewById<AppCompatTextView>(R.id.appCompatTextViewQaFoodTitle).text = data.title
            findViewById<AppCompatTextView>(R.id.appCompatTextViewQaFoodDes).text = data.brief
            // A new layout manager and a new adapter are attached on every bind, so no rows from
            // an earlier bind carry over.
            findViewById<RecyclerView>(R.id.recyclerViewBrief).layoutManager =
                LinearLayoutManager(context)
            val adapter = Adapter(data.ingredients)
            findViewById<RecyclerView>(R.id.recyclerViewBrief).adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun bindList(list: List<SetListCardBase>?, position: Int) {
        super.bindList(list, position)
        // A null list reports null, and a position outside the list throws from get.
        HybridCardReporter.reportHealthButton(list?.get(position)?.reportName)
    }

    class Adapter(private val dataList: List<Pair<String, String>>) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Rows are built in code rather than inflated, and the row view sets its own
            // full-width layout params.
            return ViewHolder(
                QaHealthFoodRecommendBriefItemView(
                    parent.context
                )
            )
        }

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindData(dataList[position])
        }
    }

    class ViewHolder(view: QaHealthFoodRecommendBriefItemView) :
        RecyclerView.ViewHolder(view) {
        fun bindData(data: Pair<String, String>) {
            (itemView as? QaHealthFoodRecommendBriefItemView)?.setData(data)
        }
    }

}
