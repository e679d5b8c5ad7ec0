package com.vivo.agent.model.carddata;

/**
 * A setting adjusted to a value within [min, max] (type 1: brightness).
 */
public class SettingsAdjusterCardData extends BaseCardData {
    public static final int CARD_TYPE = 83;

    private int type;
    private int value;
    private int max;
    private int min;
    private String nlg;

    public SettingsAdjusterCardData(int type, int value, int max, String nlg, int min) {
        super(CARD_TYPE);
        this.type = type;
        this.value = value;
        this.max = max;
        this.nlg = nlg;
        this.min = min;
        setTitleText(nlg);
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public String getNlg() {
        return nlg;
    }
}
