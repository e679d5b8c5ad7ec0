/*
 * Inflates the top view layout for a card subtype with no parent, so the caller attaches it and
 * supplies layout params.
 */
package com.vivo.agent.view.card.qatopview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.vivo.agent.R

object QaTopViewFactory {

    // 按卡片子类型选择顶部布局
    fun createView(context: Context, subType: Int): View {
        val inflater = LayoutInflater.from(context)
        // Subtypes 71001, 71002 and 71004 get their own layouts; every other value, including
        // zero, falls back to the general layout.
        return when (subType) {
            71002 -> inflater.inflate(
                R.layout.movie_qa_top_view, null
            )

            71001 -> inflater.inflate(
                R.layout.big_pic_qa_top_view, null
            )
            71004 -> inflater.inflate(
                R.layout.movie_text_qa_top_view, null
            )
            else -> inflater.inflate(
                R.layout.general_qa_top_view, null
            )
        }
    }

}
