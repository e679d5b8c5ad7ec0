package com.vivo.agent.business.audiocard.small

/**
 * The play state the small audio cards share; SmallAudioCardRenderer keeps it.
 */
object SmallAudioPlayState {
    var isRecognizing: Boolean
        get() = SmallAudioCardRenderer.isRecognizing()
        set(value) = SmallAudioCardRenderer.setRecognizing(value)

    val currentAudioData: SmallAudioData?
        get() = SmallAudioCardRenderer.getCurrentAudioData()
}
