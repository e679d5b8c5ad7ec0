/*
 * Immutable holder of two boolean values, read back through getFirst and getSecond.
 */
package com.vivo.agent.base.app;

public class BooleanPair {
    private boolean first;
    private boolean second;

    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

    public boolean getFirst() {
        return this.first;
    }

    public boolean getSecond() {
        return this.second;
    }
}
