package com.vivo.agent.commonbusiness.floatfullscreen.card;

import android.content.Context;
import android.view.LayoutInflater;

import com.vivo.agent.R;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.NotSupportCardData;
import com.vivo.agent.model.carddata.TipsCardData;
import com.vivo.agent.view.card.newbase.CardView;

/**
 * Builds the view for a card type. The card gets its style here (0: small float window, 1: full
 * screen, 2: flip-phone outer screen); the caller then binds the card data.
 */
public class CardViewFactory {

    /** The view for cardType in the given style, or null when no view shows that type. */
    public static CardView createCardView(Context context, int cardType, int style) {
        CardView cardView = createCard(context, cardType, style);
        if (cardView != null) {
            cardView.setupViews(style);
        }
        return cardView;
    }

    /** The bare view for cardType, before setupViews. */
    public static CardView createCard(Context context, int cardType, int style) {
        switch (cardType) {
            case AskCardData.CARD_TYPE:
                return inflate(context, R.layout.card_ask);
            case AnswerCardData.CARD_TYPE:
                return inflate(context, R.layout.card_answer);
            case TipsCardData.CARD_TYPE:
                return inflate(context, R.layout.card_tips);
            case NotSupportCardData.CARD_TYPE:
                return inflate(context, R.layout.card_not_support);
            default:
                return null;
        }
    }

    private static CardView inflate(Context context, int layoutId) {
        return (CardView) LayoutInflater.from(context).inflate(layoutId, null, false);
    }
}
