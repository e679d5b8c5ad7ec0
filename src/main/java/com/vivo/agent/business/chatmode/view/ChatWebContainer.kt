/*
 * Contract for a WebView host of chat cards: load a card with a skill click listener, toggle full
 * screen, reload and release.
 */
package com.vivo.agent.business.chatmode.view

import com.vivo.agent.business.chatmode.model.ChatModel
import com.vivo.v5.webkit.WebView

/**
 * 承载聊天卡片的 WebView 容器
 **/
interface ChatWebContainer {
    fun loadCard(chatModel: ChatModel, onSkillClickListener: PetSkillWindow.OnSkillClickListener)
    fun setFullScreen(fullScreen: Boolean)
    fun reload()
    val webView: WebView
    fun release()
}
