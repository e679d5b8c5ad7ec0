package com.vivo.agent.model.carddata;

/**
 * The values a setting can take (for example screen lock times); a tap picks one.
 */
public class SettingsListCardData extends BaseCardData {
    public static final int CARD_TYPE = 65;

    private String[] listData;

    public SettingsListCardData(String nlgText, String[] listData) {
        super(CARD_TYPE);
        setTitleText(nlgText);
        this.listData = listData;
    }

    public String[] getListData() {
        return listData;
    }

    /** The suggestions under the list, given as an array (none when null). */
    public void setRecommendList(String[] recommendList) {
        setRecommendList(recommendList == null ? (java.util.List<String>) null : java.util.Arrays.asList(recommendList));
    }
}
