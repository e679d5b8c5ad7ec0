package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.FlipListCardChildDataBase;

import java.util.List;

/**
 * The items of a flip list card; showMore tells that the server has more results than it sent (only
 * such lists report which rows were seen).
 */
public class ListBundle {
    private final List<FlipListCardChildDataBase> items;
    private final boolean showMore;

    public ListBundle(List<FlipListCardChildDataBase> items, boolean showMore) {
        this.items = items;
        this.showMore = showMore;
    }

    public List<FlipListCardChildDataBase> getItems() {
        return items;
    }

    public boolean isShowMore() {
        return showMore;
    }
}
