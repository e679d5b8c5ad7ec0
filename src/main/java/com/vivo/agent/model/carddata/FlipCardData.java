package com.vivo.agent.model.carddata;

/**
 * Card of the flip (outer screen) result pages: a list of items or one item's detail. The card
 * type tells the content (49 video, 53 cinema ticket); currentType tells the page (1 list, else
 * detail).
 */
public class FlipCardData extends BaseCardData {
    public static final int CARD_TYPE_VIDEO = 49;
    public static final int CARD_TYPE_CINEMA_TICKET = 53;

    private int currentType = 1;
    private ListBundle flipCardListData;
    private FlipCardDetailData flipCardDetailData;

    public FlipCardData(int cardType) {
        super(cardType);
    }

    public int getCurrentType() {
        return currentType;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public ListBundle getFlipCardListData() {
        return flipCardListData;
    }

    public void setFlipCardListData(ListBundle flipCardListData) {
        this.flipCardListData = flipCardListData;
    }

    public FlipCardDetailData getFlipCardDetailData() {
        return flipCardDetailData;
    }

    public void setFlipCardDetailData(FlipCardDetailData flipCardDetailData) {
        this.flipCardDetailData = flipCardDetailData;
    }
}
