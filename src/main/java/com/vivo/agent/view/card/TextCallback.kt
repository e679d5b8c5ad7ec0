package com.vivo.agent.view.card

/**
 * Receives text messages produced by the current card. It is the card's answer-text updater
 * under another name: an answer text a card hands on arrives here as onText.
 */
interface TextCallback : AnswerTextUpdater {
    /**
     * 当前卡片中的文本消息回调。
     */
    fun onText(text: String)

    override fun updateAnswerText(text: String) {
        onText(text)
    }
}
