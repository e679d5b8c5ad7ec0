package com.vivo.agent.view.card.setlist;

class PictureSetHolder extends BaseSetHolder {

    public PictureSetHolder(PictureSetItem itemView) {
        super(itemView);
    }
}
