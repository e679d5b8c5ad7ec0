package com.vivo.v5.extension;

import com.vivo.v5.webkit.AdapterLoader;

/**
 * Holds the core's report method, looked up once by V5Loader.
 */
public final class ReportManagerHolder {
    public static AdapterLoader.AdapterMethod reportInfoMethod;

    private ReportManagerHolder() {
    }
}
