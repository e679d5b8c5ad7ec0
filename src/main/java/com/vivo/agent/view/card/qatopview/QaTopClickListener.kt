/*
 * Receives the uri behind a top card's more tap or item tap.
 */
package com.vivo.agent.view.card.qatopview

interface QaTopClickListener {
    fun onMoreClick(uri:String?)
    fun onItemClick(uri: String?)
}
