package com.vivo.agent.view.card

/**
 * Receives text messages produced by the current card.
 */
interface TextCallback {
    /**
     * 当前卡片中的文本消息回调。
     */
    fun onText(text: String)
}
