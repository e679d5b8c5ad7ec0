package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * Which SIM card to call or send with; the user picks one by its number.
 */
public class SimCardData extends BaseCardData {
    public static final int CARD_TYPE = 87;

    private List<String> simNames;

    public SimCardData(String titleText, List<String> simNames) {
        super(CARD_TYPE);
        setTitleText(titleText);
        this.simNames = simNames;
    }

    public List<String> getSimNames() {
        return simNames;
    }
}
