package com.vivo.v5.extension;

import com.vivo.v5.webkit.AdapterLoader;

/**
 * Core-wide queries answered by the core's adapters.CommonExtensionAdapter; -1 when the core does
 * not answer.
 */
public final class CommonExtension {
    private static final CommonExtension INSTANCE = new CommonExtension();

    private CommonExtension() {
    }

    public static CommonExtension getInstance() {
        return INSTANCE;
    }

    public long getCoreVerCodeLong() {
        Object value = AdapterLoader.getReflector().loadClass("adapters.CommonExtensionAdapter")
                .getMethod("getCoreVerCodeLong").invoke();
        return value instanceof Long ? (Long) value : -1L;
    }
}
