/*
 * Inflates its layout into itself when constructed and keeps the text view it finds there, so
 * setTopicText can fill that view later.
 */
package com.vivo.agent.business.chatmode.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.agent.R
import com.vivo.agent.app.AgentApplication

/**
 * 聊天 topic 引导视图
 */
class ChatTopicGuideView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var topicText: TextView? = null

    init {
        inflate(context, R.layout.chat_topic_guide_view_layout,this)
        topicText = findViewById(R.id.topic_guide_text)
    }

    fun setTopicText(text: String) {
        this.topicText?.let {
            // The given text becomes the format argument of a string resource; if the layout has
            // no such text view, nothing happens.
            it.text = AgentApplication.getContext().getString(R.string.chat_topic_guide_text, text)
        }
    }
}
