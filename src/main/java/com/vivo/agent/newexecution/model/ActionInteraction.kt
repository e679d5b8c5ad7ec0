package com.vivo.agent.newexecution.model

/**
 * What a step says or asks: tts is the text ("slot.x"/"nlg.x" are filled from the command); type
 * "TTS", "RECOGNIZE_AFTER_TTS", "CONFIRM_RECOGNIZE_AFTER_TTS" or "SELECT_RECOGNIZE_AFTER_TTS";
 * displayParameter the button texts of a confirm; listLength the entries of a select.
 */
data class ActionInteraction(
    var tts: String,
    val type: String? = null,
    val displayParameter: DisplayParameter? = null,
    val listLength: Int = 0
)

data class DisplayParameter(val pbtn: String?, val nbtn: String?)
