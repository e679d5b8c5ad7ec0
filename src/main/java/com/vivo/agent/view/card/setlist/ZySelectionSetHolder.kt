/*
 * Holder wrapping a ZySelectionSetItem view; both binding overrides only delegate to BaseSetHolder
 * unchanged.
 */
package com.vivo.agent.view.card.setlist

class ZySelectionSetHolder(zySeriesSetItem: ZySelectionSetItem) : BaseSetHolder(zySeriesSetItem) {

    override fun bindData(item: SetListCardBase?) {
        super.bindData(item)
    }

    override fun bindItems(items: MutableList<SetListCardBase>?, position: Int) {
        super.bindItems(items, position)
    }
}
