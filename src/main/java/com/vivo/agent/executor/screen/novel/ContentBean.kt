package com.vivo.agent.executor.screen.novel

import com.vivo.agent.content.model.screen.bean.ScreenTtsBean

/**
 * Mutable holder; a new instance has no beans, an empty novelUrl and all flags false.
 */
class ContentBean {
    var bean: ArrayList<ScreenTtsBean>? = null
    var needRead = false
    var novelUrl: String? = ""
    var readThisPage = false
    var isNextAsyncChapter = false

    /** The caught articles, as ScreenManager reads them. */
    fun getArticles(): ArrayList<ScreenTtsBean>? = bean

    /** Next chapters fetched in the background are appended to the list already there. */
    fun isAppend(): Boolean = isNextAsyncChapter

    fun getTitle(): String? = bean?.firstOrNull()?.listTitle

    fun isNovel(): Boolean = bean?.firstOrNull()?.hasNovelListContent() == true

    override fun toString(): String {
        return "ContentBean(bean=$bean, needRead=$needRead, novelUrl='$novelUrl', readThisPage=$readThisPage, isNextAsyncChapter=$isNextAsyncChapter)"
    }

    companion object {
        fun newInstance(): ContentBean {
            return ContentBean()
        }
    }
}
