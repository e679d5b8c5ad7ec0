/*
 * Shows one ingredient row by inflating its layout into itself and putting the first string of a
 * pair in the title and the second in the brief.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.agent.R

class QaHealthFoodRecommendBriefItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.qa_health_food_recommend_brief_item, this)
        // The width matches the parent so each row spans the list, and the height wraps the text.
        layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setData(data: Pair<String, String>) {
        findViewById<AppCompatTextView>(R.id.appCompatTextViewTitle).text = data.first
        findViewById<AppCompatTextView>(R.id.appCompatTextViewBrief).text = data.second
    }

}
