/*
 * A plain Throwable that carries only a message.
 */
package com.vivo.agent.executor.screen.exception

class NovelSiteErrorException(message: String) : Throwable(message) {
}
