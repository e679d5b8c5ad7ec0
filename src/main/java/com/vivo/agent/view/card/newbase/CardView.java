package com.vivo.agent.view.card.newbase;

import android.view.View;
import android.view.ViewGroup;

import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.view.card.AnswerTextUpdater;

/**
 * A result card as the windows see it. CardViewFactory builds it, gives it its style once
 * (setupViews) and then its data (bindData / loadCardData).
 *
 * Cards hook into either step under one of several names. The style step runs setupViews,
 * initView, initViews, initForCardType and setCardStyle in turn; the data step runs bindData,
 * loadCardData, setCardData and bindCardData in turn. A card that overrides one of them and calls
 * super carries the step on to the next.
 */
public interface CardView {
    /** 0 small float window, 1 full screen, 2 flip-phone outer screen. */
    void setCardStyle(int cardStyle);

    void bindCardData(BaseCardData data);

    default void setupViews(int style) {
        initView(style);
    }

    default void initView(int style) {
        initViews(style);
    }

    default void initViews(int style) {
        initForCardType(style);
    }

    default void initForCardType(int style) {
        setCardStyle(style);
    }

    default void bindData(BaseCardData data) {
        loadCardData(data);
    }

    default void loadCardData(BaseCardData data) {
        setCardData(data);
    }

    default void setCardData(BaseCardData data) {
        bindCardData(data);
    }

    void setHeaderTitle(String titleText);

    void resetHeader();

    void setBottomTransPadding(int bottom);

    void setCommonHeaderMarginTop(int margin);

    boolean handleGroupClick(ViewGroup group);

    void setiUpdateAnswerTextFromCardView(AnswerTextUpdater updater);

    void onCardShown();

    default void onCardHidden() {
    }

    /** The user's query shown in the card's header. */
    default void setAskText(String askText) {
        setHeaderTitle(askText);
    }

    default void setContainerType(int containerType) {
    }

    default void setParentView(View parentView) {
    }

    default void onWindowStyleChanged() {
        resetHeader();
    }

    /** The window's theme or orientation changed; cards re-apply their look. */
    default void refreshTheme() {
    }

    default void onOrientationChanged() {
    }

    default void release() {
    }
}
