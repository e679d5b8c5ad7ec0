/*
 * Operations a full-screen window offers: display mode, toasts, showing, hiding, expanding,
 * collapsing and restoring a card, paired setters and getters for edit and animating state, input
 * and touch switches, and finish. Unlike the callback types, it does not extend
 * FullScreenEventListener.
 */
package com.vivo.agent.fullscreeninteraction.view2;

public interface FullScreenWindowListener {
    //利用状态码修改
    void setDisplayMode(int mode);

    void showToast(String text);

    void showCard(String cardData,String triggerData,boolean animation);

    void hideCard();

    void expandCard();

    void setCardExpanded(boolean isExpanded);

    void setEditMode(boolean isToEdit);

    boolean isEditMode();

    void setAnimating(boolean isAnimating);

    boolean isAnimating();

    void finish();

    void restoreCard();

    void setInputEnabled(boolean enabled);

    void collapseCard();

    void setTouchEnabled(boolean enabled);
}
