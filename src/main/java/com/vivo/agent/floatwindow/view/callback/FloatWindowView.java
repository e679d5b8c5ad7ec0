package com.vivo.agent.floatwindow.view.callback;

import com.vivo.agent.model.carddata.BaseCardData;

/**
 * A float window on a car display as its view model drives it.
 */
public interface FloatWindowView {
    boolean isAttached();

    void show();

    void hide();

    void remove();

    /** Removes the window once the answer has been spoken. */
    void disappear();

    /** While a command runs, the window lets input pass to what lies below. */
    void minimize();

    /** The command has ended: the window takes input again. */
    void restore();

    void updateState(int state);

    void updateCardData(BaseCardData cardData);
}
