/*
 * Carries one small audio card's text, audio URL, image URL and length, and passes 59 to
 * BaseCardData; mutable flags track what has played.
 */
package com.vivo.agent.business.audiocard.small

import com.vivo.agent.model.carddata.BaseCardData

class SmallAudioData(
    val text: String?,
    val audioUrl: String?,
    val imageUrl: String?,
    val length: Int?,
    val isNeedTts: Boolean,
    var isNeedPlayAudio: Boolean
) : BaseCardData(59) {
    var audioHasPlay: Boolean = false
    /**
     * nlg是否播放完毕
     */
    var ttsHasPlay: Boolean = false
}
