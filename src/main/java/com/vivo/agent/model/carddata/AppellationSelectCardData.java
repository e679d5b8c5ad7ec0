package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * The voices (roles) the assistant can speak with; the user picks one by its number.
 */
public class AppellationSelectCardData extends BaseCardData {
    public static final int CARD_TYPE = 60;

    private List<AppellationItem> listData;
    private boolean needNlg = true;

    public AppellationSelectCardData(String nlg, List<AppellationItem> listData) {
        super(CARD_TYPE);
        setTitleText(nlg);
        this.listData = listData;
    }

    public List<AppellationItem> getListData() {
        return listData;
    }

    public boolean isNeedNlg() {
        return needNlg;
    }

    public void setNeedNlg(boolean needNlg) {
        this.needNlg = needNlg;
    }

    public static class AppellationItem {
        private String order;
        private String appellation;

        public AppellationItem(String order, String appellation) {
            this.order = order;
            this.appellation = appellation;
        }

        public String getOrder() {
            return order;
        }

        public String getAppellation() {
            return appellation;
        }

        public String getName() {
            return appellation;
        }
    }
}
