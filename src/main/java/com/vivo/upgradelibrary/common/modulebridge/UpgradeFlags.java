package com.vivo.upgradelibrary.common.modulebridge;

/**
 * Bit flags of the current request. 2 patch allowed, 4 manual, 8 no cache, 67108864 user query.
 */
public final class UpgradeFlags {
    public static final int FLAG_PATCH = 2;
    public static final int FLAG_MANUAL = 4;
    public static final int FLAG_NO_CACHE = 8;
    public static final int FLAG_USER = 67108864;

    private static volatile Integer flags = 0;

    private UpgradeFlags() {
    }

    public static Integer getFlags() {
        return flags;
    }

    public static void setFlags(int value) {
        flags = value;
    }

    /**
     * A null set of flags holds no flag.
     */
    public static boolean hasFlag(Integer flags, Integer flag) {
        if (flags == null || flag == null) {
            return false;
        }
        return (flags & flag) == flag;
    }
}
