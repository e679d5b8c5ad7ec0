package com.vivo.agent.newexecution.model

/**
 * One step of a script: actionType says how it runs (e.g. "SIMULATE"), waitTime is the wait in ms
 * before it runs.
 */
data class ActionNode(
    val actionName: String?,
    val actionType: String?,
    val appPkg: String?,
    val waitTime: Long
)
