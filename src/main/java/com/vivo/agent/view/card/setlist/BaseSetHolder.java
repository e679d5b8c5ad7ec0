package com.vivo.agent.view.card.setlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Holder of one set-list item. It hands the item to its BaseSetView (bind, then bindData) and, on
 * a tap, the shown list and the tapped position (setItems, then bindList and bindItems).
 */
public class BaseSetHolder extends RecyclerView.ViewHolder {

    public BaseSetHolder(View itemView) {
        super(itemView);
    }

    public void bind(SetListCardBase item) {
        bindData(item);
    }

    public void bindData(SetListCardBase item) {
        if (itemView instanceof BaseSetView) {
            ((BaseSetView) itemView).bindData(item);
        }
    }

    public void setItems(List<SetListCardBase> items, int position) {
        bindList(items, position);
    }

    public void bindList(List<SetListCardBase> items, int position) {
        bindItems(items, position);
    }

    public void bindItems(List<SetListCardBase> items, int position) {
        if (itemView instanceof BaseSetView) {
            ((BaseSetView) itemView).bindList(items, position);
        }
    }
}
