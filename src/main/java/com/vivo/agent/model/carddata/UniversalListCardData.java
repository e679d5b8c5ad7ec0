package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * A plain list of texts to choose from; a tap sends the row's number.
 */
public class UniversalListCardData extends BaseCardData {
    public static final int CARD_TYPE = 10;

    private List<String> dataList;

    public UniversalListCardData(String titleText, List<String> dataList) {
        super(CARD_TYPE);
        setTitleText(titleText);
        this.dataList = dataList;
    }

    public List<String> getDataList() {
        return dataList;
    }
}
