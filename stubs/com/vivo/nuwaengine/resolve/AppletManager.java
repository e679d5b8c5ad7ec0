// Stand-in for the vendor card engine's card registry (not served).
package com.vivo.nuwaengine.resolve;

import java.util.HashMap;
import java.util.Map;

public class AppletManager {
    private static final AppletManager INSTANCE = new AppletManager();
    private final Map<Long, ResolvedCard> cards = new HashMap<>();

    public static AppletManager getInstance() {
        return INSTANCE;
    }

    public synchronized ResolvedCard getResolvedCard(long id) {
        return cards.get(id);
    }

    public synchronized void setResolvedCard(long id, ResolvedCard card) {
        cards.put(id, card);
    }

    public synchronized void releaseResolvedCard(long id) {
        cards.remove(id);
    }

    public synchronized void releaseAllCards() {
        cards.clear();
    }

    public synchronized void releaseOtherCardsExcept(long id) {
        cards.keySet().retainAll(java.util.Collections.singleton(id));
    }
}
