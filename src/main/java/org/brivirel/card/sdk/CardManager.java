/*
 * Static list of the cards that have been created: the adapter adds each new card and
 * CardClient.removeAllCards destroys and clears them. Writes lock the class monitor; getAllCards
 * returns the live list.
 */
package org.brivirel.card.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.card.api.Card;

public class CardManager {
    private static CopyOnWriteArrayList<Card> cards = new CopyOnWriteArrayList<>();

    public static void addCard(Card card) {
        synchronized (CardManager.class) {
            cards.add(card);
        }
    }

    public static void removeCard(Card card) {
        synchronized (CardManager.class) {
            cards.remove(card);
        }
    }

    public static CopyOnWriteArrayList<Card> getAllCards() {
        return cards;
    }

    public static void clear() {
        synchronized (CardManager.class) {
            cards.clear();
        }
    }
}
