package com.vivo.upgradelibrary.common.bean;

/**
 * Device identifiers the host app hands to the upgrade library for its queries.
 */
public interface Identifier {
    String getVaid();

    String getSn();
}
