package com.vivo.agent.floatwindow.viewmodel;

import com.vivo.agent.floatwindow.view.callback.FloatWindowView;

/**
 * The car network window's controller as the car mode window uses it. It also remembers whether
 * the shown card is already gone; while it is not, removing the window clears the card.
 */
public class CarModeWindowViewModel extends CarNetworkWindowViewModel {
    private boolean cardRemoved = true;

    public CarModeWindowViewModel(FloatWindowView view) {
        super(view);
    }

    public boolean getCardRemoved() {
        return cardRemoved;
    }

    public void setCardRemoved(boolean cardRemoved) {
        this.cardRemoved = cardRemoved;
    }

    @Override
    public void onWindowViewShow(int type) {
        // A fresh window starts with no card to clear.
        cardRemoved = true;
        super.onWindowViewShow(type);
    }
}
