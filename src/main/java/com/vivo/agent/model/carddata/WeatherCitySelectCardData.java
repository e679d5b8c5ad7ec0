package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * Several places of the same name; the user picks one by its number.
 */
public class WeatherCitySelectCardData extends BaseCardData {
    public static final int CARD_TYPE = 21;

    private List<ItemCardData> itemCardData;

    public WeatherCitySelectCardData(String titleText, List<ItemCardData> itemCardData) {
        super(CARD_TYPE);
        setTitleText(titleText);
        this.itemCardData = itemCardData;
    }

    public List<ItemCardData> getItemCardData() {
        return itemCardData;
    }

    public static class ItemCardData {
        private int mNum;
        private String city;

        public ItemCardData(int num, String city) {
            this.mNum = num;
            this.city = city;
        }

        public int getmNum() {
            return mNum;
        }

        public String getCity() {
            return city;
        }
    }
}
