/*
 * Contract each top card implements for data binding, clicks, expansion and alpha; reset defaults
 * to doing nothing.
 */
package com.vivo.agent.view.card.qatopview

import com.vivo.agent.model.carddata.BaseCardData

interface QaTopCard {
    fun reset() {}
    fun bindCardData(data: BaseCardData?)
    fun setClickListener(listener: QaTopClickListener?)
    fun setExpanded(expanded:Boolean)
    fun setAlpha2(alpha:Float)
}
