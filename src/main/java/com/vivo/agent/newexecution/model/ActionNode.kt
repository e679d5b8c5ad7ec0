package com.vivo.agent.newexecution.model

/**
 * One step of a script: actionType says how it runs ("SIMULATE", "JUMP", "DISPLAY",
 * "DISPLAY_NODE_INFO"), waitTime is the wait in ms before it runs. conditionList is checked before
 * the step runs; accessibilityNode is the view the step acts on; optionalAction a view handled
 * whenever it shows up (e.g. a pop-up to close) while this step is current; actionInteraction what
 * is said or shown; pageErrRemindList what to say when the step fails on a known page; jumpUri the
 * link a JUMP step opens.
 */
data class ActionNode(
    val actionName: String,
    val actionType: String,
    val appPkg: String,
    val waitTime: Long
) {
    var conditionList: List<ActionCondition>? = null
    var accessibilityNode: AccessibilityNode? = null
    var optionalAction: AccessibilityNode? = null
    var actionInteraction: ActionInteraction? = null
    var pageErrRemindList: List<PageErrRemind>? = null
    var jumpUri: String? = null
}
