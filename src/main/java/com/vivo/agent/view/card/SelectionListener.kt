package com.vivo.agent.view.card

/**
 * Reports that the item at index p was selected or cleared.
 */
interface SelectionListener {
    fun onSelected(p: Int, selected: Boolean)
    /** The page scrolled so its visible top is at offset; absolutePos: scrolling up or still. */
    fun onSelectedTab(offset: Int, absolutePos: Boolean, forward: Boolean)
}
