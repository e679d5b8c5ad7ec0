/*
 * Shows a set-list title that wraps the card text in " # " markers, inserts it into a string
 * resource and colors the inserted part. bindData acts only on TextSetCardData with non-blank
 * text; otherwise the view keeps whatever text it had.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.vivo.agent.R
import com.vivo.agent.model.carddata.setlist.TextSetCardData
import com.vivo.agent.view.card.setlist.BaseSetView
import com.vivo.agent.view.card.setlist.SetListCardBase

class QaHealthFoodTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSetView(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_qa_food_title_view, this)
    }

    override fun bindData(data: SetListCardBase?) {
        super.bindData(data)
        if (data is TextSetCardData && !data.text.isNullOrBlank()) {
            val title = " # " + data.text + " # "
            val rawString =
                context.getString(R.string.qa_health_title, title)
            val keyword = title
            // indexOf finds the first match. Example: the text "Tea" gives a title " # Tea # " of
            // length 9, and if it lands at index 4 the span covers 4 to 13. If the formatted
            // string does not contain the title, start is -1 and no span is set.
            val start: Int = rawString.indexOf(keyword)
            val end: Int = start + keyword.length
            val stringBuilder = SpannableString(rawString)
            // Highlight the keyword inside the formatted title
            if (start >= 0) {
                stringBuilder.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor(
                            "#579CF8"
                        )
                    ), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            findViewById<AppCompatTextView>(R.id.appCompatTextViewQaHealthFoodTitle).setText(
                stringBuilder
            )
        }
    }

}
