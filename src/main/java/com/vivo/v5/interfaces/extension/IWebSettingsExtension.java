package com.vivo.v5.interfaces.extension;

/**
 * Settings only the V5 core has.
 */
public interface IWebSettingsExtension {
    void setBlockAdvertiseEnable(boolean enable);
}
