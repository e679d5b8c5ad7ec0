package com.vivo.agent.newexecution.model

import com.vivo.agent.newexecution.executor.SimulateState

/**
 * The outcome of a step: listLength is the count of entries found for a select; needCheckUi asks
 * to look for a known error page before retrying.
 */
data class ExecuteInfo(
    val state: SimulateState,
    val actionNode: ActionNode,
    val listLength: Int = 0,
    val needCheckUi: Boolean = false
)
