/*
 * Declares the callbacks a full-screen controller screen exposes to its view model: adding,
 * setting and clearing cards, updating or hiding the ask card, and showing bonus countdown
 * updates. It also gives access to the hosting activity and the shared controller view.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencontroller.view2;

import android.app.Activity;

import com.vivo.agent.commonbusiness.floatfullscreen.controller.contract.CommonControllerView;
import com.vivo.agent.model.carddata.BaseCardData;

public interface FullScreenControllerView2 {
    void addCard(BaseCardData baseCardData);

    void hideAskCard();

    void finishAskCard();

    void setAskText(String text);

    void clearCards();

    void setCardData(BaseCardData baseCardData);

    Activity getActivity();

    void onBonusStatusChange(long timeLeft, int errorCode);

    CommonControllerView getCommonControllerView();
}
