package com.vivo.agent.model.carddata;

/**
 * Shown when the user said nothing: a title and up to two recommended commands.
 */
public class NotSpeakRecommendCardData extends BaseCardData {
    public static final int CARD_TYPE = 15;

    private String title;
    private boolean showRecommend;
    private String recommendLeft;
    private String recommendRight;
    private int recommenLeftId;
    private int recommenRightId;

    public NotSpeakRecommendCardData(String title, String recommendLeft, int recommenLeftId,
            String recommendRight, int recommenRightId) {
        super(CARD_TYPE);
        this.title = title;
        this.recommendLeft = recommendLeft;
        this.recommenLeftId = recommenLeftId;
        this.recommendRight = recommendRight;
        this.recommenRightId = recommenRightId;
        this.showRecommend = recommendLeft != null || recommendRight != null;
    }

    public String getTitle() {
        return title;
    }

    public boolean getShowRecommend() {
        return showRecommend;
    }

    public String getRecommendLeft() {
        return recommendLeft;
    }

    public String getRecommendRight() {
        return recommendRight;
    }

    public int getRecommenLeftId() {
        return recommenLeftId;
    }

    public int getRecommenRightId() {
        return recommenRightId;
    }
}
