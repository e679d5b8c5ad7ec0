package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.NbaTeamInfo;

/**
 * One basketball team, with the app deep link and the H5 page its "more" button opens.
 */
public class NbaTeamInfoCardData extends BaseCardData {
    public static final int CARD_TYPE = 32;

    private NbaTeamInfo nbaTeamInfo;
    private String deepLink;
    private String h5Link;

    public NbaTeamInfoCardData(NbaTeamInfo nbaTeamInfo, String deepLink, String h5Link) {
        super(CARD_TYPE);
        this.nbaTeamInfo = nbaTeamInfo;
        this.deepLink = deepLink;
        this.h5Link = h5Link;
    }

    public NbaTeamInfo getNbaTeamInfo() {
        return nbaTeamInfo;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getH5Link() {
        return h5Link;
    }
}
