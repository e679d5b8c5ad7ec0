package com.vivo.agent.newexecution.model

/**
 * The text said when a step fails while the page pageId is on screen.
 */
data class PageErrRemind(val pageId: String?, val tts: String)
