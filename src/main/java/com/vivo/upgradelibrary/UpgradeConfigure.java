package com.vivo.upgradelibrary;

/**
 * The flags of one query (see UpgradeFlags): 67108864 marks a query the user asked for.
 */
public final class UpgradeConfigure {
    private final int flags;

    private UpgradeConfigure(int flags) {
        this.flags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public int getFlags() {
        return flags;
    }
}
