package com.vivo.agent.newexecution.model

/**
 * What must hold before a step runs: the page on screen, and/or a payload slot that is set.
 * interaction is shown or asked when it does not hold.
 */
data class ActionCondition(
    val pageInfo: PageInfoOfApp?,
    val checkSlot: String?,
    val interaction: ActionInteraction
)
