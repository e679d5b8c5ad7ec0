/*
 * Declares a single callback, onRefresh, for asking a card to refresh.
 */
package com.vivo.agent.view.card

interface CardRefreshListener {
    fun onRefresh()
}
