/*
 * Converts a response JSON object into the typed result for listeners.
 */
package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

public interface JsonParser<T> {
    T parse(JSONObject jsonObject);
}
