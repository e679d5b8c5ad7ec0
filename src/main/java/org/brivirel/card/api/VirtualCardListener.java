package org.brivirel.card.api;

/**
 * The listener the card engine calls back; the sdk adapts it to the host's CardListener.
 */
public interface VirtualCardListener {
    void onCreated(Card card);

    boolean onUpdate();

    void onFailed(int errorCode);

    void onReloadStart();

    void onReloadEnd();
}
