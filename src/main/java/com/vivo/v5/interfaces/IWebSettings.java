package com.vivo.v5.interfaces;

import com.vivo.v5.interfaces.extension.IWebSettingsExtension;

/**
 * The settings of a core web view.
 */
public interface IWebSettings {
    IWebSettingsExtension getExtension();
}
