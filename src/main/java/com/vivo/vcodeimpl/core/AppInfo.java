package com.vivo.vcodeimpl.core;

/**
 * The module registry under the name most of the SDK calls it by; all of it lives in
 * ModuleIdManager.
 */
public final class AppInfo extends ModuleIdManager {
    private AppInfo() {
    }
}
