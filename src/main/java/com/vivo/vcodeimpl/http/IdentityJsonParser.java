/*
 * Passes the response JSON through unchanged as the parsed result.
 */
package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

public class IdentityJsonParser implements JsonParser {

    @Override
    public Object parse(JSONObject jsonObject) {
        return passThrough(jsonObject);
    }

    public JSONObject passThrough(JSONObject jsonObject) {
        return jsonObject;
    }
}
