/*
 * Holds a MenuSetItem row for the set list adapter, and each bind and each click-time item list go
 * straight to BaseSetHolder.
 */
package com.vivo.agent.view.card.setlist;

import java.util.List;

class MenuSetHolder extends BaseSetHolder {


    public MenuSetHolder(MenuSetItem itemView) {
        super(itemView);
    }

    @Override
    public void bind(SetListCardBase setListCardBase) {
        super.bind(setListCardBase);
    }

    @Override
    public void setItems(List<SetListCardBase> setListCardBases, int position) {
        super.setItems(setListCardBases, position);
    }
}
