package com.vivo.agent.view.card.qatopview

/**
 * One play source of a movie answer: its name (source), icon, play-button text and the links that
 * open it. Every field stays null until set.
 */
class QaCardInfo {
    var videoType: String? = null
    var source: String? = null
    var text: String? = null
    var icon: String? = null
    var episodeNum: String? = null
    var name: String? = null
    var hapLink: String? = null
    var h5Link: String? = null
    var appLink: String? = null
}
