/*
 * Holds a SpotSetItem row for the set list adapter and forwards both binding and the click-time
 * item list to BaseSetHolder as is.
 */
package com.vivo.agent.view.card.setlist;

import java.util.List;

class SpotSetHolder extends BaseSetHolder {


    public SpotSetHolder(SpotSetItem itemView) {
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
