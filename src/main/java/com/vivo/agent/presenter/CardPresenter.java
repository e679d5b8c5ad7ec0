/*
 * Binds to a view cast to CardBindable; PresenterFactory builds it for BaseCardViewContainer
 * views.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.card.CardBindable;

public class CardPresenter extends BaseCardPresenter {
    private CardBindable view;
    public CardPresenter(BaseView baseView) {
        view = (CardBindable) baseView;
    }

}
