package com.vivo.agent.newexecution.executor

import com.vivo.agent.newexecution.model.ExecuteInfo

/**
 * Takes the outcome of each script step.
 */
interface ExecuteInfoConsumer {
    fun execute(info: ExecuteInfo)
}
