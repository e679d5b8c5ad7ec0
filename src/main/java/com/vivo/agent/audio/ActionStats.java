package com.vivo.agent.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the playground's user actions (button clicks, dialogs shown) by action id.
 */
public class ActionStats {
    private static final ActionStats INSTANCE = new ActionStats();

    private final Map<Integer, Integer> counts = new HashMap<>();

    public static ActionStats getInstance() {
        return INSTANCE;
    }

    public synchronized void report(int action) {
        Integer count = counts.get(action);
        counts.put(action, count == null ? 1 : count + 1);
    }

    public void record(int action) {
        report(action);
    }

    public void reportAction(int action) {
        report(action);
    }

    public synchronized int getCount(int action) {
        Integer count = counts.get(action);
        return count == null ? 0 : count;
    }
}
