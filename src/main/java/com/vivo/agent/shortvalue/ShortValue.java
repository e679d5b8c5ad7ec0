package com.vivo.agent.shortvalue;

/**
 * A short used as a key: two ShortValues with the same value are equal.
 */
public final class ShortValue {
    private final short value;

    public ShortValue(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShortValue && ((ShortValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
