package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.NbaMatchInfo;

/**
 * One basketball match, with the app deep link and the H5 page its "more" button opens.
 */
public class NbaMatchInfoCardData extends BaseCardData {
    public static final int CARD_TYPE = 30;

    private NbaMatchInfo nbaMatchInfo;
    private String deepLink;
    private String h5Link;

    public NbaMatchInfoCardData(NbaMatchInfo nbaMatchInfo, String deepLink, String h5Link) {
        super(CARD_TYPE);
        this.nbaMatchInfo = nbaMatchInfo;
        this.deepLink = deepLink;
        this.h5Link = h5Link;
    }

    public NbaMatchInfo getNbaMatchInfo() {
        return nbaMatchInfo;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getH5Link() {
        return h5Link;
    }
}
