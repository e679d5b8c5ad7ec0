package com.vivo.agent.newexecution.executor

/**
 * The outcome of one script step, which decides what ScriptExecutor does next.
 */
enum class SimulateState {
    SUCCESS,
    ERROR,
    PREVIOUS,
    INTERACTION,
    REQUEST_SELECT,
    REQUEST_CLICK,
    REQUEST_SELECT_OR_CLICK,
    RETRY_SIMULATE
}
