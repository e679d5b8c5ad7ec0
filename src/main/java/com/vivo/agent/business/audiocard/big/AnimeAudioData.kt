/*
 * Holds one anime card's page link, speech text or audio URL, emotion label and recommended
 * commands, plus whether recommendations show at once.
 */
package com.vivo.agent.business.audiocard.big

import com.vivo.agent.model.bean.HotComandBean
import com.vivo.agent.model.carddata.BaseCardData

class AnimeAudioData(
    val h5Url: String?,
    val ttsContent: String?,
    val audioUrl: String?,
    val emotion: String?,
    val commandList: ArrayList<HotComandBean>
) : BaseCardData(60) {
    var isImmediateShowRecommendCommand: Boolean = false
}
