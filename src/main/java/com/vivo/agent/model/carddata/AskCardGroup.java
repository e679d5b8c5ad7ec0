package com.vivo.agent.model.carddata;

import java.util.ArrayList;
import java.util.List;

/**
 * One turn of the full-screen history: the user's query and the cards that answered it.
 */
public class AskCardGroup {
    private AskCardData askCard;
    private final List<BaseCardData> cards = new ArrayList<>();

    public AskCardData getAskCard() {
        return askCard;
    }

    public void setAskCard(AskCardData askCard) {
        this.askCard = askCard;
    }

    /** The query's text, or null when the turn has no query card. */
    public String getAskText() {
        return askCard == null ? null : askCard.getTextContent();
    }

    public void addCard(BaseCardData card) {
        cards.add(card);
    }

    public List<BaseCardData> getCards() {
        return cards;
    }
}
