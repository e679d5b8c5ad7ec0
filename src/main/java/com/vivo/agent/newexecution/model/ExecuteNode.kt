package com.vivo.agent.newexecution.model

import com.vivo.actor.sdk.command.IntentCommand

/**
 * A step with the command it runs for; isRetry when it runs again after RETRY_SIMULATE.
 */
data class ExecuteNode(
    val actionNode: ActionNode,
    val intentCommand: IntentCommand,
    val isRetry: Boolean
)
