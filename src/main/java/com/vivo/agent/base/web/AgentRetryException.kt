package com.vivo.agent.base.web

/**
 * 需重试的异常
 */
class AgentRetryException(message: String) : RuntimeException(message)
