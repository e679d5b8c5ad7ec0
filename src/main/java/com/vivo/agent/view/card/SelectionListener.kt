package com.vivo.agent.view.card

/**
 * Reports that the item at index p was selected or cleared.
 */
interface SelectionListener {
    fun onSelected(p: Int, selected: Boolean)
}
