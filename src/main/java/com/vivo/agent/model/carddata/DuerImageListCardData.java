package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * Pictures found for a query.
 */
public class DuerImageListCardData extends BaseCardData {
    public static final int CARD_TYPE = 58;

    private List<DuerImageStructure> list;

    public DuerImageListCardData(List<DuerImageStructure> list) {
        super(CARD_TYPE);
        this.list = list;
    }

    public List<DuerImageStructure> getList() {
        return list;
    }
}
