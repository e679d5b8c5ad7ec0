package org.brivirel.card.api;

/**
 * The result of CardClient.createCard. onFailed codes: 0 card not supported, 3 sdk not initialized.
 */
public interface CardListener {
    void onCreated(Card card);

    boolean onUpdate();

    void onFailed(int errorCode);

    void onReloadStart();

    void onReloadEnd();
}
