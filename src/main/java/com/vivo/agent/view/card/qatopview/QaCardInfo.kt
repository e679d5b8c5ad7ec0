package com.vivo.agent.view.card.qatopview

/**
 * Mutable holder whose fields stay null until set. Setters take non-null, but getters may return
 * null. Video type, episode number, name and h5 link have setters only.
 */
class QaCardInfo {
    private var video_type: String? = null
    private var source: String? = null
    private var text: String? = null
    private var icon: String? = null
    private var episodNum: String? = null
    private var name: String? = null
    private var hapLink: String? = null
    private var h5Link: String? = null
    private var appLink: String? = null

    fun setVideoType(videoTypeInfo: String) {
        this.video_type = videoTypeInfo
    }

    fun setSource(source: String) {
        this.source = source
    }

    fun getSource(): String? {
        return this.source
    }

    fun setText(text: String) {
        this.text = text
    }

    fun getText(): String? {
        return this.text
    }

    fun setIcon(icon: String) {
        this.icon = icon
    }

    fun getHapLink(): String? {
        return this.hapLink
    }

    fun setEpisodeNum(episodNum: String) {
        this.episodNum = episodNum
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setHapLink(hapLink: String) {
        this.hapLink = hapLink
    }

    fun setH5Link(h5Link: String) {
        this.h5Link = h5Link
    }

    fun getAppLink(): String? {
        return this.appLink
    }

    fun setAppLink(appLink: String) {
        this.appLink = appLink
    }

    fun getIcon(): String? {
        return icon
    }
}
