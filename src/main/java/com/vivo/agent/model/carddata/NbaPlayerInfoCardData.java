package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.NbaPlayerInfo;

/**
 * One basketball player, with the app deep link and the H5 page its "more" button opens.
 */
public class NbaPlayerInfoCardData extends BaseCardData {
    public static final int CARD_TYPE = 31;

    private NbaPlayerInfo playerInfo;
    private String deepLink;
    private String h5Link;

    public NbaPlayerInfoCardData(NbaPlayerInfo playerInfo, String deepLink, String h5Link) {
        super(CARD_TYPE);
        this.playerInfo = playerInfo;
        this.deepLink = deepLink;
        this.h5Link = h5Link;
    }

    public NbaPlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getH5Link() {
        return h5Link;
    }
}
