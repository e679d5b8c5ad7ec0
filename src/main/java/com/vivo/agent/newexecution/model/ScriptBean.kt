package com.vivo.agent.newexecution.model

/**
 * A script for one intent of one app: id is package plus intent, clientV the agent version it was
 * made for, appV the lowest app version it runs on, actionList its steps in order.
 */
data class ScriptBean(
    val id: String,
    val intent: String,
    val appPkg: String,
    val clientV: Int,
    val appV: Int,
    val actionList: List<ActionNode>?,
    val updateTime: Long
)
