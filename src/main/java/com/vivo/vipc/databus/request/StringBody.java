package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.spi.DataProvider;

import java.nio.charset.StandardCharsets;

/**
 * A text body, sent as UTF-8.
 */
public final class StringBody implements DataProvider {
    private final String text;

    private StringBody(String text) {
        this.text = text;
    }

    public static StringBody of(String text) {
        return new StringBody(text);
    }

    @Override
    public byte[] getBytes() {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
