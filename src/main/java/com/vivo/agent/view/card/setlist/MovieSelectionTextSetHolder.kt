/*
 * Wraps a MovieSelectionTextSetItem for BaseSetHolder; both overrides just pass their arguments on
 * to the base class.
 */
package com.vivo.agent.view.card.setlist

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class MovieSelectionTextSetHolder(movieSelectionSetItem: MovieSelectionTextSetItem) :
    BaseSetHolder(movieSelectionSetItem) {

    override fun bindData(data: SetListCardBase?) {
        super.bindData(data)
    }

    override fun bindList(list: List<SetListCardBase>?, cardHeight: Int) {
        super.bindList(list, cardHeight)
    }
}
