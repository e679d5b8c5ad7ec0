package com.vivo.agent.model.carddata;

/**
 * Bus route information; the jump type says how the full-screen page was reached.
 */
public class BusInfoCardData extends BaseCardData {
    public static final int CARD_TYPE = 22;

    private int jumpType;

    public BusInfoCardData() {
        super(CARD_TYPE);
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }
}
